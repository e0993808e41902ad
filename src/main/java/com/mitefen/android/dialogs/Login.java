/*
 * Login dialog that checks a username and password against the API and stores the returned profile
 * in shared preferences. The login button and the keyboard's done action both go to
 * attemptToLogin, which starts a LogIn task. On success the task starts a sync, saves the
 * credentials and account fields, records the user id with Quantcast, notifies the listener and
 * dismisses the dialog. The register and reset-password buttons close this dialog and open the
 * matching one. While the dialog is started on a phone, the activity is locked to portrait.
 */
package com.mitefen.android.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.User;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.quantcast.measurement.service.QuantcastClient;

public class Login extends DialogFragment{
	/**
	 * The application context, taken in onCreate; it is used for the offline check and to start
	 * sync.
	 */
	Context context;
	OnDialogCloseListener listener;
	Toast currentToast;
	
	private Button register;
	private Button login;
	private EditText username;
	private EditText password;
	private SharedPreferences mPreferences;
	private LogIn login_task;
	/**
	 * Set by a keyboard submit and cleared when the attempt ends, whether by empty fields, a
	 * finished task or a cancelled current task. Further keyboard submits are ignored while it is
	 * set.
	 */
	private boolean pressedEntered;
	
	
    public static Login newInstance(OnDialogCloseListener listener) {
    	Login f = new Login();
    	f.listener=listener;
    	return f;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View myView = inflater.inflate(R.layout.dialog_login, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);

        TextView title = (TextView) myView.findViewById(R.id.textTitle);
		title.setText(getString(R.string.login_dialog_title));
		
		pressedEntered=false;
		String fileName = "bigovenpreferences";
		mPreferences = (getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE)); 
		register = (Button)myView.findViewById(R.id.register_button);
		login = (Button)myView.findViewById(R.id.login_button);
		username = (EditText)myView.findViewById(R.id.username_edit);
		password = (EditText)myView.findViewById(R.id.password_edit);
		login.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				Login.this.attemptToLogin();
			}
		});
		register.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) {
				
				Login.this.dismiss();
				// The register dialog is given a listener that does nothing.
				Dialogs.showRegister(Login.this.getActivity(), new OnDialogCloseListener() {
					
					@Override
					public void dialogClosed(Object o) {
						
					}
				});
			}
		});
		password.setOnEditorActionListener(passwordEditorActionListener);
		
		myView.findViewById(R.id.reset_password).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Login.this.dismiss();
				Dialogs.showResendPassword(Login.this.getActivity());
			}
		});

        
        return myView;
    }
    
    TextView.OnEditorActionListener passwordEditorActionListener = new TextView.OnEditorActionListener(){

    	  @Override
    	    public boolean onEditorAction(TextView v, int actionId, 
    	     KeyEvent event) {

    	    // IME_ACTION_UNSPECIFIED also covers a submit that carries no specific action id. The
    	    // method returns true for every action, so the field never handles them itself.
    	    if(actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE)
    	    {
    	    	// Ignore repeated submits until the running attempt has finished
    	    	if(!pressedEntered){
    	    		pressedEntered=true;
    		    	Login.this.attemptToLogin();
    	    	}

    	    }
    	    
			return true;
    	  }
    	};

    
    private void attemptToLogin()
	{
		// Empty fields show an error without any network call.
		if (username.getText().toString().length()<1 || password.getText().toString().length()<1)
		{
			pressedEntered=false;
			showError(R.string.error_login_msg);
		}
		else
		{
			// The login button has no pressedEntered guard, so a new attempt cancels any running
			// one first.
			if(login_task!=null){
				login_task.cancel(true);
				login_task=null;
			}
			// The task only starts while the dialog is visible and not being removed.
			if(isVisible()&&!isDetached()&&!isRemoving())
				login_task=(LogIn) new LogIn().execute(username.getText().toString(), password.getText().toString());
		}
	}
    
    public class LogIn extends AsyncTask<String, Void, Boolean>{

		/**
		 * Holds what the user typed in the username field; it is saved as the email preference.
		 */
		private String username;
		private String password;
		private User user;
		
		
		@Override
		protected void onPreExecute() {
			Dialogs.showProgressDialog(getActivity(), getString(R.string.attempting_login_dialog));
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			username=params[0];
			password=params[1];
			user = API.GetProfile(Login.this.getActivity().getApplication(), username, password);
			// A null profile counts as a failed call.
			return user!=null?true:false;
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			pressedEntered=false;
			// A failure while offline shows the connection message, and a failure while online
			// shows the API error. A profile without a UserName means the credentials were
			// rejected.
			if(!result&&Utils.isOffline(context))
				showNoConnectionMessage();
			else if(result)
			{
				if (user.UserName == null)
				{
					showError(R.string.invalid_credentials_dialog);
				}
				else
				{
					((MiteFenApplication)getActivity().getApplication()).startSync(context);
					PreferencesManager preferencesManager = new PreferencesManager();
					MiteFenPreferences newPrefs = preferencesManager.getPreferences(mPreferences);
					// Store user's credentials
					newPrefs.username=user.UserName;
					newPrefs.email=username;
			        newPrefs.password_secure=password;
			        // Set user as pro user and store it, along with scan credits
			        newPrefs.isPro=user.IsPremium;
			        newPrefs.adFreeEnabled=user.AdFreeEnabled;
			        newPrefs.powerFeaturesEnabled=user.PowerFeaturesEnabled;
			        newPrefs.scanCredits=user.CreditBalance;
			        newPrefs.userId=user.UserID;
			        newPrefs.facebookID=user.FacebookID;
			        newPrefs.enableSignupReminder = false;
			        newPrefs.favoritesCount=user.FavoritesCount;
			        newPrefs.trySoonCount=user.TrySoonCount;
			        newPrefs.addedCount=user.AddedCount;
			        newPrefs.menusCount=user.MenusCount;
					/* QUANTCAST */
					QuantcastClient.recordUserIdentifier(user.UserID+"");
					// Saved after every field is set and before the listener is called.
					preferencesManager.savePreferences(mPreferences, newPrefs);
					if(listener!=null)
						listener.dialogClosed(null);
					dismiss();
				}
			} else {
				showError(R.string.error_api_call_failed);
			}
			// The progress dialog is hidden on every outcome.
			Dialogs.hideProgressDialog(Login.this.getActivity());
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			// Only the task still held in login_task resets the state. A task cancelled by
			// attemptToLogin has already been replaced or cleared, so it doesn't hide the newer
			// attempt's progress dialog.
			if(login_task==LogIn.this){
				pressedEntered=false;
				Dialogs.hideProgressDialog(Login.this.getActivity());
			}
			super.onCancelled();
		}

    }
    
    /**
     * Show "error" dialog with the specified errorMessage string resource id.
     *
     * @param errorMessage	String resource id of message to be displayed in the dialog
     */
    private void showError(final int errorMessage) 
    {
    	Dialogs.showDialog(getActivity(),getString(R.string.login_title),getString(errorMessage));
    }
    
    private void showNoConnectionMessage() {
		showError(R.string.error_connection);
	}

	@Override
	public void onPause(){
		super.onPause();
		// A running attempt is cancelled on pause; onCancelled then clears pressedEntered and
		// hides the progress dialog.
		if(login_task!=null&&login_task.getStatus().equals(Status.RUNNING)){
			login_task.cancel(true);
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog){
		super.onCancel(dialog);
	}
	
	@Override
	public void onStart(){
		super.onStart();
		final Activity activity = getActivity();
		// Unless either Utils check holds, the activity is held in portrait while the dialog is
		// started, and onStop gives control back to the sensor.
		if(!Utils.isTablet(activity) && !Utils.isAcerPreload(activity))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	@Override
	public void onStop(){
		super.onStop();
		final Activity activity = getActivity();
		if(!Utils.isTablet(activity) && !Utils.isAcerPreload(activity))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
}
