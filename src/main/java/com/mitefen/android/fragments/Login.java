/*
 * Shows a login dialog that checks the entered email and password against the API in a LogIn task.
 * On success it starts sync, saves the profile fields and credentials into shared preferences,
 * tells the listener and closes. The login button and the keyboard action both go through
 * attemptToLogin, which rejects empty fields and replaces any running task. pressedEntered stops
 * the keyboard action from firing twice until a result, an error or a pause clears it. Each
 * outcome is reported through the host's analytics by casting to BOTrackableActivity, so the host
 * must be one.
 */
package com.mitefen.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mitefen.android.BOTrackableActivity;
import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.api.API;
import com.mitefen.android.api.models.User;
import com.mitefen.android.listeners.OnDialogCloseListener;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.Utils;

public class Login extends DialogFragment {

	/**
	 * Application context taken in onCreate, used for toasts, the offline check and starting sync.
	 */
	Context context;

	/**
	 * Kept so that a new error cancels the toast still showing before the new one appears.
	 */
	Toast currentToast;

	private EditText username;
	private EditText password;
	private Button login;
	private Button register;
	private LogIn login_task;
	private boolean pressedEntered;

	private SharedPreferences mPreferences;
	
	OnDialogCloseListener listener;
	
	public static Login newInstance(OnDialogCloseListener listener) {
		Login f = new Login();
		f.listener = listener;

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.dialog_login, container, false);
		getDialog().setTitle(getResources().getString(R.string.login_dialog_title)); 
		
		// The guard is reset each time the view is built, so a fresh dialog accepts the keyboard
		// action.
		pressedEntered = false;

		final String fileName = "bigovenpreferences";
		mPreferences = getActivity().getSharedPreferences(fileName, Context.MODE_PRIVATE);

		login = (Button) myView.findViewById(R.id.login_button);
		register = (Button) myView.findViewById(R.id.register_button);
		username = (EditText) myView.findViewById(R.id.username_edit);
		password = (EditText) myView.findViewById(R.id.password_edit);

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptToLogin();
			}
		});

		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.url_join_mitefen)));
				startActivity(i);
				((BOTrackableActivity) getActivity()).trackAnalytics("Signup");
			}
		});
		

		password.setOnEditorActionListener(passwordEditorActionListener);
		((BOTrackableActivity) getActivity()).trackAnalytics("Login");

		
		
		if (Consts.isNook()) {
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
			username.setPadding(6, 6, 6, 6);
			password.setPadding(6, 6, 6, 6);
		}
		return myView;
	}

	TextView.OnEditorActionListener passwordEditorActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Both the unspecified action and done trigger a login; the listener returns true for
			// every action, consuming it.
			if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {	 
					if (!pressedEntered) {
						pressedEntered = true;
						attemptToLogin();
					}
			}
			return true;
		}
	};

	private void attemptToLogin() {
		// If either field is empty, an error is shown and the guard is cleared so another try is
		// allowed.
		if (username.getText().toString().length() < 1 || password.getText().toString().length() < 1) {
			pressedEntered = false;
			showError(R.string.error_login_msg);
		} else {
			// A task that is still running is cancelled, so only the latest attempt delivers a
			// result.
			if (login_task != null) { 
				login_task.cancel(true);
				login_task = null;
			}

			// A task starts only while the dialog is visible, attached and not being removed.
			if (isVisible() && !isDetached() && !isRemoving()) {
				login_task = new LogIn();
				login_task.execute(username.getText().toString(), password.getText().toString());
			}
		}	
	}

	@SuppressLint("ShowToast")
	private void showError(int errorMessage) {
		if (currentToast != null) {
			currentToast.cancel();
			currentToast = null;
		}
		// Built from the application context saved in onCreate.
		currentToast = Toast.makeText(context, getString(errorMessage), Toast.LENGTH_SHORT);
		currentToast.show();
		((BOTrackableActivity) getActivity()).trackAnalytics("Login/Failed", getString(errorMessage));
	}

	private void setProgressDialog(String dialog_text) {
	}

	private void stopProgress() {
	}

	private void showNoConnectionMessage() {
		((BOTrackableActivity) getActivity()).showError(getString(R.string.error_connection_failure), getString(R.string.error_connection), false);
		((BOTrackableActivity) getActivity()).trackAnalytics("Login/Failed", getString(R.string.error_connection));
	}


	/* Logs in with the entered credentials in the background.
	 */
	public class LogIn extends AsyncTask <String, Void, Boolean> {
		/**
		 * These shadow the outer fields and hold the credentials that onPostExecute saves.
		 */
		private String username;
		private String password;
		private User user;

		@Override
		protected void onPreExecute() {
			setProgressDialog(getString(R.string.attempting_login_dialog));
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			username = params[0];
			password = params[1];

			// A null user marks a failed lookup.
			user = API.GetProfile(getActivity().getApplication(), username, password);

			return (user != null ? true : false);
		}

		@Override 
		protected void onPostExecute(Boolean result) {
			pressedEntered = false;
			// Checks run in this order: a failure while offline is treated as a connection
			// problem, a user without a UserName as rejected credentials, and any other failure as
			// an API error.
			if (!result && Utils.isOffline(context)) {
				showNoConnectionMessage();
			}
			else if (result) {
				if (user.UserName != null) {
					((MiteFenApplication) getActivity().getApplication()).startSync(context);
					PreferencesManager preferencesManager = new PreferencesManager();
					MiteFenPreferences newPrefs = preferencesManager.getPreferences(mPreferences);
					newPrefs.username = user.UserName;
					// The entered username is what gets stored as email, while the profile's
					// UserName is stored as username.
					newPrefs.email = username;
					newPrefs.password_secure = password;
					newPrefs.isPro = user.IsPremium;
					newPrefs.scanCredits = user.CreditBalance;
					newPrefs.userId = user.UserID;
					preferencesManager.savePreferences(mPreferences, newPrefs);
					((BOTrackableActivity) getActivity()).trackAnalytics("Login/Success");
					
					if (listener != null)
						listener.dialogClosed(null);
					dismiss();
				}
				else {
					showError(R.string.invalid_credentials_dialog);
				}
			}
			else {
				showError(R.string.error_api_call_failed);
			}
			stopProgress();

			super.onPostExecute(result);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only a running task is cancelled, and the guard is reset so the keyboard action works
		// again after resuming.
		if (login_task != null && login_task.getStatus() == AsyncTask.Status.RUNNING) {
			login_task.cancel(true);
			pressedEntered = false;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Called when the dialog is cancelled, as by back or an outside touch, not by the dismiss
		// after a successful login, so it is tracked as declined.
		super.onCancel(dialog);
		((BOTrackableActivity) getActivity()).trackAnalytics("Login/Declined");
	}
}
