/*
 * Runs a sign-up dialog that checks username, e-mail and password locally, then sends them to the
 * server on a RegisterTask. On success it writes the returned account into shared preferences,
 * starts sync, calls the listener and dismisses itself. Beside the form it keeps a Google+ client,
 * which connects in onStart and disconnects in onStop. A click either shows a progress dialog that
 * onConnectionFailed and onConnected act on, or resolves a failure saved earlier; once connected,
 * the social buttons are hidden and the fields may be prefilled. onDismiss revokes Google+ access
 * unless the register button was pressed and no registration has completed since.
 */
package com.mitefen.android.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.mitefen.android.api.models.Profile;
import com.mitefen.android.api.models.User;
import com.mitefen.android.facebook.BOFacebookHelper;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.quantcast.measurement.service.QuantcastClient;

public class Registration extends DialogFragment implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	/**
	 * Read once in onConnected: when true, the fields are prefilled from the Google+ account and
	 * the flag is cleared.
	 */
	public boolean populateFields = false;

	private EditText username;
	private EditText email;
	private EditText emailConfirm;
	private EditText password;
	private EditText passwordConfirm;
	private Button register;
	Context context;
	Toast currentToast;
	private SharedPreferences mPreferences;
	private View myView;
	private RegisterTask registerTask;
	/**
	 * Keeps the keyboard action from starting a second submit while a task runs; onPostExecute and
	 * onCancelled clear it.
	 */
	private boolean pressedEntered;
	/**
	 * Set on each register click and cleared just before the success dismiss; onDismiss revokes
	 * Google+ access only while it is false.
	 */
	private boolean isRegistered = false;
	//google+
	private SignInButton googlePlusSignIn;
	
	/**
	 * Request code for startResolutionForResult; it is started on the host activity, so the answer
	 * goes to that activity.
	 */
	public static final int REQUEST_CODE_RESOLVE_ERR = 9000;  
	
	private ProgressDialog mConnectionProgressDialog;  
	private PlusClient mPlusClient;  
	/**
	 * Last failure reported by onConnectionFailed; null means there is none to resolve and a click
	 * only shows the progress dialog.
	 */
	private ConnectionResult mConnectionResult;  
	
	//facebook
	private LoginButton fbButton;
	
	//listener
	OnDialogCloseListener listener;

	/**
	 * The listener is held only in a field and is called with null after a successful
	 * registration.
	 */
	public static Registration newInstance(
			OnDialogCloseListener listener) {
		Registration fragment = new Registration();
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context for the toasts, the offline check and the sync started after the
		// task, which can finish after the view changes.
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.dialog_register, container, false);

		// requestFeature has to run before the dialog sets its content, which happens after
		// onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);

		// InitializePlusClient
		mPlusClient = new PlusClient.Builder(getActivity().getApplicationContext(), this, this).setActions("http://schemas.google.com/AddActivity").setScopes("https://www.googleapis.com/auth/plus.login",
				"https://www.googleapis.com/auth/plus.me").build(); 
		
		googlePlusSignIn = (SignInButton) myView.findViewById(R.id.button_google_plus_sign_in);

		//change text
		for (int i = 0; i < googlePlusSignIn.getChildCount(); i++) {
			View v = googlePlusSignIn.getChildAt(i);
			if (v instanceof TextView) {
				TextView tv = (TextView) v;
				tv.setText("Sign up with Google+");
			}
		} 

		mConnectionProgressDialog = new ProgressDialog(getActivity());
		mConnectionProgressDialog.setMessage("Signing in...");

		googlePlusSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click does nothing once connected; with no saved failure it only shows the
				// progress dialog, and onConnectionFailed, seeing it shown, starts resolution.
				if (!mPlusClient.isConnected()) {  
					// Show the dialog as we are now signing in.  
					if (mConnectionResult == null) { 
						mConnectionProgressDialog.show();  
					} else {  
						// Attempt to resolve the error.  
						try {  
							// If the resolution intent cannot be sent, the saved failure is
							// cleared and a fresh connect is attempted.
							mConnectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLVE_ERR);  
						} catch (IntentSender.SendIntentException e) {  
							// Try connecting again.  
							mConnectionResult = null;  
							mPlusClient.connect();  
						}  
					}  
				} 			
			}
		});

		//Facebook
		fbButton = (LoginButton) myView.findViewById(R.id.button_fb_sign_in);
		fbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first runs onDismiss, which revokes Google+ access unless register
				// was pressed earlier.
				dismiss();
				BOFacebookHelper.startRegistration(getActivity());
			}
		});

		pressedEntered = false;
		
		String fileName = "bigovenpreferences";
		mPreferences = getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE);

		register = (Button) myView.findViewById(R.id.register_button);

		username = (EditText) myView.findViewById(R.id.username_edit);
		email = (EditText) myView.findViewById(R.id.email_edit);
		emailConfirm = (EditText) myView.findViewById(R.id.confirm_email_edit);
		password = (EditText) myView.findViewById(R.id.password_edit);
		passwordConfirm = (EditText) myView.findViewById(R.id.confirm_password_edit);

		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before validation, so even an attempt that fails its checks keeps onDismiss
				// from revoking Google+ access.
				isRegistered = true;
				attemptToRegister();
			}
		});

		password.setOnEditorActionListener(passwordEditorActionListener);

		return myView;
	}

	TextView.OnEditorActionListener passwordEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL comes from a hardware Enter key and IME_ACTION_DONE from the soft
			// keyboard's done action.
			if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
				if (!pressedEntered) {
					pressedEntered = true;
					attemptToRegister();
					// No task running means validation failed, the fragment was not visible, or
					// the task already ended; the flag is cleared so the next Enter tries again.
					if (registerTask == null || registerTask.getStatus() != AsyncTask.Status.RUNNING)
						pressedEntered = false;
				}
			}
			// Returning true consumes the action, so the keyboard's default handling does not run.
			return true;
		}
	};

	/**
	 * Checks run in order and only the first failure is shown: non-empty username and password,
	 * then matching e-mails, then matching passwords. The matches compare trimmed text but the raw
	 * text is sent, so "abc " confirmed as "abc" passes and "abc " is sent; two empty e-mail
	 * fields also match.
	 */
	private void attemptToRegister() {
		if (username.getText().toString().length() < 1 || password.getText().toString().length() < 1) {
			showError(R.string.error_login_msg);
		}
		else{
			if (!email.getText().toString().trim().equals(emailConfirm.getText().toString().trim())) {
				showError(R.string.error_email_msg);
			} else{
				if (!password.getText().toString().trim().equals(passwordConfirm.getText().toString().trim())) {
					showError(R.string.error_password_msg);
				} else{
					// The earlier task is cancelled and the field cleared, so its onCancelled
					// finds another task and leaves the new progress dialog showing.
					if (registerTask != null) {
						registerTask.cancel(true);
						registerTask = null;
					}     

					// A task is started only while the fragment is shown and attached; otherwise
					// nothing is sent.
					if(isVisible() && !isDetached() && !isRemoving()){
						registerTask = new RegisterTask();
						registerTask.execute(username.getText().toString(), email.getText().toString(), password.getText().toString());
					}
				}
			}
		}
	}

	private void showError(int errorMessage) {
		Dialogs.showDialog(getActivity(), "Registration", getString(errorMessage));
	}

	private void showError(String errorMessage) {
		Dialogs.showDialog(getActivity(), "Registration", errorMessage);
	}

	public class RegisterTask extends android.os.AsyncTask<String, Void, Boolean> {
		private String username;
		private String email;
		private String password;

		private User response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hidden again in onPostExecute or, if the task is cancelled, in onCancelled.
			Dialogs.showProgressDialog(getActivity());
		}

		@Override
		protected Boolean doInBackground(String... params) {
			username = params[0];
			email = params[1];
			password = params[2];

			Profile currentProfile = new Profile(username, email, password);
			// A null user from the API counts as failure in onPostExecute.
			response = API.registerProfile(getActivity().getApplication(), currentProfile);

			return response != null ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pressedEntered = false;
			Dialogs.hideProgressDialog(getActivity());
			// On failure the offline check picks the connection message over the generic API
			// error.
			if (!result && Utils.isOffline(context)) {
				showNoConnectionMessage();
			} else
				if (result) {
					if (response != null) {
						// A non-empty Message is the server's refusal text, shown as the error
						// instead of completing registration.
						if (response.Message != null && !response.Message.equals("")) {
							showError(response.Message);
						} else{

							((MiteFenApplication)getActivity().getApplication()).startSync(context);

							PreferencesManager preferencesManager = new PreferencesManager();

							// The stored values are read into an object, the store is cleared, and
							// the object is written back with the new account fields.
							MiteFenPreferences newPrefs = preferencesManager.getPreferences(mPreferences);
							PreferencesManager.clearPreferences(mPreferences);
							newPrefs.username = response.UserName;
							newPrefs.email = this.email;
							newPrefs.password_secure = this.password;
							newPrefs.isPro = response.IsPremium;
							newPrefs.scanCredits = response.CreditBalance;
							newPrefs.userId = response.UserID;
							newPrefs.enableSignupReminder = false;
							
							// The user id goes to Quantcast as a string.
							QuantcastClient.recordUserIdentifier(""+response.UserID);
							
								preferencesManager.savePreferences(mPreferences, newPrefs);
								Toast.makeText(context, "Thanks for registering " + response.UserName + "!", Toast.LENGTH_SHORT).show();

							if(listener != null)
								listener.dialogClosed(null);

							// Cleared before dismiss, so onDismiss also revokes Google+ access
							// after a successful registration.
							isRegistered = false;
							dismiss();
						}
					} else
						showError(R.string.invalid_credentials_dialog);

				} else
					showError(R.string.error_api_call_failed);

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A replaced task finds registerTask pointing at its successor and leaves the flag and
			// progress dialog to that successor.
			if (registerTask == this || registerTask == null) {
				pressedEntered = false;
				Dialogs.hideProgressDialog(getActivity());
			}
			super.onCancelled();
		}
	}

	private void showNoConnectionMessage() {
		showError(R.string.error_connection);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A running registration is cancelled on pause; onCancelled hides the progress, and the
		// user has to submit again.
		if (registerTask != null && registerTask.getStatus() == AsyncTask.Status.RUNNING)
			registerTask.cancel(true);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

	}

	@Override
	public void onStart() {
		super.onStart();

		Activity activity = getActivity();

		// Phones are held in portrait while the dialog is started; onStop gives orientation back
		// to the sensor.
		if (!Utils.isTablet(activity) && !Utils.isAcerPreload(activity))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Connects on each start; the outcome arrives in onConnected or onConnectionFailed,
		// whether or not the button was clicked.
		mPlusClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();

		Activity activity = getActivity();

		if (!Utils.isTablet(activity) && !Utils.isAcerPreload(activity))
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		mPlusClient.disconnect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mConnectionProgressDialog.isShowing()) {
			// The user clicked the sign-in button already. Start to resolve
			// connection errors. Wait until onConnected() to dismiss the
			// connection dialog.
			if (result.hasResolution()) {
				try {
					result.startResolutionForResult(getActivity() , REQUEST_CODE_RESOLVE_ERR);
				} catch (IntentSender.SendIntentException e) {
					mPlusClient.connect();
				}
			} 
		} 

		// Save the result and resolve the connection failure upon a user click.
		mConnectionResult = result;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Dismisses the progress dialog and shows the toast even when the connection came from
		// onStart with no click.
		mConnectionProgressDialog.dismiss();  
		Toast.makeText(getActivity(), "Now synced with Google+! Please Complete Registration", Toast.LENGTH_LONG).show();
		if (mPlusClient.isConnected()) {  
			googlePlusSignIn.setVisibility(View.GONE);
			fbButton.setVisibility(View.GONE);
			
			// The label is made INVISIBLE, keeping its space, while the buttons are GONE.
			myView.findViewById(R.id.label_or).setVisibility(View.INVISIBLE);
			if (populateFields) {  
				populateFields = false;  
				populateRegistrationFields();
			}  
		}  
	}
	
	/**
	 * Clears the saved failure so a click after a new failure resolves the new one; set
	 * populateFields first to get the fields filled on connect.
	 */
	public void connectPlusClient(){
		mConnectionResult = null;
		mPlusClient.connect();
	}

	@Override
	public void onDisconnected() {
	}

	/**
	 * E-mail comes from the account name; the username is set only when the person has a nickname,
	 * otherwise it is left as typed.
	 */
	private void populateRegistrationFields() { 
		if (mPlusClient.isConnected()) {   
			email.setText(mPlusClient.getAccountName());
			Person currentPerson = mPlusClient.getCurrentPerson();

			if (currentPerson != null) { 
				if(currentPerson.hasNickname()){
					username.setText(currentPerson.getNickname());	
				}

			}     
		}
	} 

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);	
		
		if(!isRegistered){
			disconnectPlusAndRevoke();
		}

	}

	/**
	 * Revokes only while connected; the callback shows the buttons and label that onConnected hid.
	 */
	private void disconnectPlusAndRevoke(){
		if (mPlusClient.isConnected()) {  
			mPlusClient.revokeAccessAndDisconnect(new PlusClient.OnAccessRevokedListener() {

				@Override
				public void onAccessRevoked(ConnectionResult status) {
					myView.findViewById(R.id.label_or).setVisibility(View.VISIBLE);
					googlePlusSignIn.setVisibility(View.VISIBLE);
					fbButton.setVisibility(View.VISIBLE);

				}
			});
		}
	}

}
