/*
 * Shows a registration dialog for someone who signed in with Facebook. It prefills the email and a
 * dot-free username from the Facebook profile, and captures the Facebook id, access token and
 * comma-joined permissions. Pressing register validates the form and runs
 * AsyncFacebookMiteFenRegister, which registers the profile through the API. On success that task
 * stores the returned account in preferences and runs SendToServerTask to post the form-encoded
 * details, after which the dialog is dismissed. The isRegistered flag decides whether a dismissal
 * closes the Facebook session and clears web cookies, and a static helper separately links an
 * existing account to a Facebook id.
 */
package com.mitefen.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.APIConstants;
import com.mitefen.android.api.MiteFenPostRequest;
import com.mitefen.android.api.models.Profile;
import com.mitefen.android.api.models.User;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.Dialogs;
import com.mitefen.android.utilities.Utils;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FacebookRegistrationFragment extends DialogFragment {

	//initialize variables
	Context context;
	Toast currentToast;
	/**
	 * Set only by newInstance; onCreateView and onPostExecute read both without any other source
	 * for them.
	 */
	Session mSession;
	GraphUser mFacebookUser;
	/**
	 * Holds the prefilled username, then the typed one, and is finally replaced in place by its
	 * "username=..." form pair in SendToServerTask.
	 */
	private String mUsername;
	/**
	 * Copied from the registration task's password just before SendToServerTask runs, then
	 * overwritten with its encoded form pair.
	 */
	private String passwordToSet;
	private EditText usernameET;
	private EditText emailET;
	private Button register;
	/**
	 * name, userID, email, token and permissions are captured in onCreateView while the session is
	 * open, and SendToServerTask later overwrites each with its "key=value" pair.
	 */
	private String name;
	private String userID;
	private String email;
	private String token;
	/**
	 * Starts empty so the join loop in onCreateView can tell the first permission, which gets no
	 * leading comma.
	 */
	private String permissions = "";

	/**
	 * Told through dialogClosed(null) once the server post finishes, before the dialog is
	 * dismissed.
	 */
	OnDialogCloseListener listener;

	//~~~~~~~~~~~password~~~~~~~~~~~
	private EditText password;
	private EditText confirmPassword;
	/**
	 * Private preferences file read and rewritten when registration succeeds.
	 */
	private SharedPreferences mPreferences;
	private boolean pressedEnter;
	/**
	 * True means a dismissal keeps the Facebook session; false means onDismiss closes it and
	 * removes all web cookies.
	 */
	private boolean isRegistered = false;

	//Factory method to get our fragment and set some variables up for the rest of the workflow
	public static FacebookRegistrationFragment newInstance(Session session, GraphUser fbUser, OnDialogCloseListener listener) {
		// The values are assigned straight to fields rather than through an arguments Bundle, so
		// they live only in this instance.
		FacebookRegistrationFragment facebookReg = new FacebookRegistrationFragment();
		facebookReg.listener= listener;
		facebookReg.mFacebookUser =  fbUser;
		facebookReg.mSession = session;
		return facebookReg;
	}
	
	/*
	 * Facebook methods
	 */
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is kept because it outlives the activity; it is later used for
		// the offline check, starting sync and the thank-you toast.
		context = getActivity().getApplicationContext();
	}

    /*
     * Creates the view that holds the registration view
     */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// Inflate the layout for this fragment
		View myView = inflater.inflate(R.layout.dialog_facebook_register, container, false);
		// A window feature has to be requested before the dialog's content is set, which is why it
		// happens here while the view is still being built.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_card);

		TextView title = (TextView) myView.findViewById(R.id.textTitle);
		title.setText(getResources().getString(R.string.facebook_register_dialog_title));

		String filename = "bigovenpreferences";
		// The same file is read back and overwritten in onPostExecute, so other stored settings
		// survive registration.
		mPreferences = getActivity().getSharedPreferences(filename, Context.MODE_PRIVATE);

		emailET = (EditText) myView.findViewById(R.id.email_edit_facebook);
		usernameET = (EditText) myView.findViewById(R.id.username_edit_facebook);
		password = (EditText) myView.findViewById(R.id.password_edit_facebook);
		confirmPassword = (EditText) myView.findViewById(R.id.password_confirm_edit_facebook);
		register = (Button) myView.findViewById(R.id.register_button_facebook);

		try {
			if (mFacebookUser != null) {
				// getString throws JSONException when the profile JSON has no "email" key, which
				// leads to the toast asking the user to type one.
				emailET.setText(mFacebookUser.getInnerJSONObject().getString("email").toString());
			}
		} catch (JSONException e) {
			Toast toast = Toast.makeText(getActivity(), "We could not get your email from Facebook.  Please supply one.", Toast.LENGTH_LONG);
   	    	toast.setGravity(Gravity.TOP, 0, 50);
   	    	toast.show();
		    e.printStackTrace();
		} finally {
			// Runs whether or not the email prefill failed, so the rest of the Facebook data is
			// still gathered.
			if (mSession.isOpened()){
	
				if(mFacebookUser.getUsername() != null){
					String username = mFacebookUser.getUsername();		
					// Dots are dropped by splitting on a literal dot and concatenating the pieces,
					// e.g. "john.doe" becomes "johndoe".
					if (username.contains(".")){
						String delim = "[.]";
						String[] usernameTokens = username.split(delim);
						String usernameFormatted = "";
						for (int i = 0; i < usernameTokens.length; i++)
							usernameFormatted = usernameFormatted + usernameTokens[i];
						username = usernameFormatted;
					}
					mUsername = username;
					usernameET.setText(username);
				}
				else{
					Toast toast = Toast.makeText(getActivity(), "We did not find a username on Facebook.  Please supply one.", Toast.LENGTH_LONG);
			    	toast.setGravity(Gravity.TOP, 0, 50);
			    	toast.show();
				}
				name = mFacebookUser.getName();
				userID = mFacebookUser.getId();
				// Reads back whatever the field holds now, so a failed prefill leaves this as the
				// field's current text.
				email = emailET.getText().toString();
				token = mSession.getAccessToken();
			
			
				// Joins permissions with commas, e.g. ["email", "public_profile"] gives
				// "email,public_profile".
				for (String permission: mSession.getPermissions()) {
					if (permissions.equals(""))
						permissions = permission;
					else
						permissions = permissions + "," + permission;
				}
			}
		}

	// click listeners
		Button.OnClickListener onClickListener = new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Set before the request starts so a dismissal during registration does not close
				// the Facebook session.
				isRegistered = true;
				Dialogs.showProgressDialog(getActivity());
				facebookRegister();
			}
		};

		register.setOnClickListener(onClickListener);
		return myView;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Only a dismissal without a register press, or after a successful save, logs the user out
		// of Facebook and clears cookies.
		if(!isRegistered){
			Session session = Session.getActiveSession();
			session.closeAndClearTokenInformation();
			CookieSyncManager.createInstance(getActivity());
			CookieManager.getInstance().removeAllCookie();
		}
		
	}
	
	/*
	 * validates the registration form and starts the registration
	 */
	private void facebookRegister(){

		String password1 = password.getText().toString();
		String password2 = confirmPassword.getText().toString();
		// Re-read from the fields so edits made after prefilling take priority over the Facebook
		// values.
		mUsername = usernameET.getText().toString();
		email = emailET.getText().toString();
		
		//test fields to make sure they are filled correctly
		if (mUsername.length() <= 1 && mUsername.equals("")) {
			Dialogs.hideProgressDialog(getActivity());
			Dialogs.showDialog(getActivity(), getActivity().getString(R.string.error_registration), getActivity().getString(R.string.error_login_msg));
		} else if (password1.length() <= 1 && password2.length() <= 1) {
			Dialogs.hideProgressDialog(getActivity());
			Dialogs.showDialog(getActivity(), getActivity().getString(R.string.error_registration), getActivity().getString(R.string.error_password_msg));
		} else if (password1.equals(password2)) {
			// call the asynchronous task that post the registration
			//Pass the password into this
			AsyncFacebookMiteFenRegister register = new AsyncFacebookMiteFenRegister();
			// Only the password travels as a task parameter; the username, email, Facebook id,
			// permissions and token are read from fields.
			register.execute(password1);
		} else {
			Dialogs.hideProgressDialog(getActivity());
			// Reached when the two passwords differ.
			Dialogs.showDialog(getActivity(), getActivity().getString(R.string.error_registration), getActivity().getString(R.string.error_password_msg));
		}
	}	

	//---All Register Methods-----

	//static activity variable to preserve it through Asynctask for use with the API
	private static Activity activity;
	/**
	 *new AsyncTask class for performing async registration
	 * returns true if regstration was successful else false
	 */
	public class AsyncFacebookMiteFenRegister extends AsyncTask<String, Void, Boolean> {

		/**
		 * Kept so onPostExecute can read the returned account fields and server message.
		 */
		private User response;
		private String password;
		
		// calls the API to register the profile with MiteFen

		@Override
		protected Boolean doInBackground(String... params) {
			password = params[0];
			Profile currentProfile = new Profile(mUsername, email, password, userID, permissions, token);
			response = API.registerFacebookProfile(getActivity().getApplication(), currentProfile);
			// Success means only that the API returned a User; a server-side refusal can still
			// arrive in its Message.
			return response != null ? true : false;		
		}
		
		@Override
		// on success the credentials are saved and the registration is sent to the server
		protected void onPostExecute(Boolean result) {
			// The progress dialog opened on the register click is closed on every outcome.
			Dialogs.hideProgressDialog(getActivity());
			pressedEnter = false;
			// A failure while offline gives the connection message; a failure while online gives
			// the generic API-failed message.
			if(!result && Utils.isOffline(context)){
				showNoConnectionMessage();
			}
			else{
				if (result) {
					if (response != null) {
						// A non-empty Message is shown as a registration error even though a User
						// came back, and nothing is saved.
						if(response.Message != null && !response.Message.equals("")){
							Dialogs.showDialog(getActivity(), getActivity().getString(R.string.error_registration), response.Message);
						}
						else{
							((MiteFenApplication) getActivity().getApplication()).startSync(context);
							//Setting the actual credentials here
							PreferencesManager preferencesManager = new PreferencesManager();
							// Existing preferences are loaded first and only the account fields
							// are overwritten, so unrelated settings are kept.
							MiteFenPreferences newPrefs = preferencesManager.getPreferences(mPreferences);
							newPrefs.username = response.UserName;
							newPrefs.email = email;
							newPrefs.password_secure = password;
							newPrefs.isPro = response.IsPremium;
							newPrefs.scanCredits = response.CreditBalance;
							newPrefs.userId = response.UserID;
							newPrefs.facebookID = response.FacebookID;
							newPrefs.enableSignupReminder = false;
							// Gender is stored only when the Facebook profile has that property;
							// otherwise null is saved.
							newPrefs.gender = mFacebookUser.getProperty("gender") != null ? mFacebookUser.getProperty("gender").toString() : null;
							newPrefs.birthday = mFacebookUser.getBirthday();
							preferencesManager.savePreferences(mPreferences, newPrefs);
							// Resetting the flag means the dismiss after the server post goes
							// through onDismiss's logout and cookie clearing.
							isRegistered = false;
							
							// The task takes no parameters, so the password is handed over through
							// this field.
							passwordToSet = password;
							SendToServerTask task = new SendToServerTask();
							task.execute();
														
						}
					} else {
						Dialogs.showDialog(getActivity(), getActivity().getString(R.string.error_registration), getActivity().getString(R.string.invalid_credentials_dialog));
					}

				} else {
					Dialogs.showDialog(getActivity(), getActivity().getString(R.string.error_registration), getActivity().getString(R.string.error_api_call_failed));
				}
			}
			stopProgress();
			super.onPostExecute(result);

		}
	}

	private void stopProgress(){
	}

	/**
	 * Percent-encodes for a form body, e.g. "a b&c" becomes "a+b%26c"; String.valueOf turns null
	 * into the text "null". UTF-8 is always supported, so the wrapped exception is not expected.
	 */
	private static String formEncode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * Facebook callbacks 
	 */

	public static void facebookMiteFenConnect(GraphUser facebookUser, Session mSession, SharedPreferences settings, Activity activityForContext) {
		// The static field must be set before the task starts, because its background method reads
		// it; a later call replaces it for any task still running.
		activity = activityForContext;
		AsyncFacebookMiteFenConnect BOFBConnect = new AsyncFacebookMiteFenConnect();
		// Parameter order is email, password, Facebook id, username, matching what doInBackground
		// unpacks; missing preferences default to empty strings.
		BOFBConnect.execute(settings.getString("user_email", ""), settings.getString("user_secure_pass", ""), 
				facebookUser.getId(), settings.getString("user_name", ""));
	}

	// BOFBConnect AsyncTask
	public static class AsyncFacebookMiteFenConnect extends AsyncTask<String, Void, Boolean>{

		String response;
		@Override
		protected Boolean doInBackground(String... params) {
			String BOEmail = params[0];
			String BOPass = params[1];
			String FBUserID = params[2];
			String username = params[3];

			//generate json profile for API consumption
			Profile currentProfile = new Profile(BOEmail, BOPass, FBUserID, username);
			//call API to make fb connection
			response = API.mitefenFacebookConnect(activity.getApplicationContext(), currentProfile);

			// The result reports only whether the API returned a response; nothing consumes it
			// after execution.
			return response != null ? true : false;		
		}
	}

	/*
	 * Error handling
	 */

	/**
	 * A generic error reporting helper
	 */
	private void showError(int errorMessage) {
		// Resolves a string resource and shows it under a fixed "Registration" title.
		Dialogs.showDialog(getActivity(), "Registration", getString(errorMessage));
	}

	/**
	 * A generic error reporting helper
	 */
	@SuppressWarnings("unused")
	private void showError(String errorMessage) {
		Dialogs.showDialog(getActivity(), "Registration", errorMessage);
	}

	private void showNoConnectionMessage() {
		showError(R.string.error_connection);
	}
	
	/**
	 * Allow "enter" show also press the enter key
	 */
	OnEditorActionListener passwordEditorActionListener = new OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME_NULL covers the hardware enter key and IME_ACTION_DONE the keyboard's done
			// action; returning true consumes every editor action.
			if(actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE){
				if (!pressedEnter) {
					pressedEnter = true;
				}
			}
			return true;
		}
	};
	
/**
 * Posts the registration as a form body to the Facebook-connect endpoint with the app's
 * authentication, then thanks the user and closes the dialog.
 */
private class SendToServerTask extends AsyncTask<Void, Void, Boolean>{
	
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			//api url to hit
			String url = APIConstants.API_FACEBOOK_CONNECT;
			
			//add variable tags
			mUsername = "username=" + formEncode(mUsername);
			// Each field is overwritten with its encoded "key=value" pair, so the raw values are
			// gone once this task has run.
			passwordToSet = "password=" + formEncode(passwordToSet);
			name = "name=" + formEncode(name);
			email = "email=" + formEncode(email);
			userID = "facebookID=" + formEncode(userID);
			token = "FacebookToken=" + formEncode(token);
			permissions = "FacebookPermissions=" + formEncode(permissions);
			
			//add & to end of each except last
			String stringToPassToServer = mUsername + "&" +
										  passwordToSet + "&" +
										  name + "&" +
										  email + "&" +
										  userID + "&" +
										  token + "&" +
										  permissions;	
			
			MiteFenApplication BOApplication = (MiteFenApplication) getActivity().getApplication();
			MiteFenPostRequest postFacebookRegistration = new MiteFenPostRequest(BOApplication.getHttpClient(),
					url, stringToPassToServer, getActivity().getApplication(), 302);
			 
		    postFacebookRegistration.AddAuthentication(getActivity().getApplication());
		    
		    try
		    {
		    	// Any exception from the post is printed and swallowed, so the task continues and
		    	// always reports true.
		    	postFacebookRegistration.getResponse();
		    }
		    catch (Exception e)
		    {
		    	e.printStackTrace();
		    }

		    
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			// The name comes from the text field, because mUsername now holds its encoded form
			// pair.
			Toast.makeText(context, "Thanks for registering " + usernameET.getText().toString() + "!", Toast.LENGTH_SHORT).show();
			if(listener != null)
				listener.dialogClosed(null);
			// Dismissing runs onDismiss, where the isRegistered value set earlier decides whether
			// the Facebook session is closed.
			dismiss();
            
		}
		
	}
}
