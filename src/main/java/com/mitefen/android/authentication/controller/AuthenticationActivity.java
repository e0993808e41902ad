/*
 * Runs the sign-in flow. On a fresh start it puts an options screen in the content container and
 * adds a view-less model fragment under a tag; on restore it asks that model fragment to deliver
 * its request results again. Screen fragments report user actions through the listener methods,
 * which either push a new screen onto the back stack or pass the request to the model fragment.
 * Outcomes come back through onMiteFenAuthenticationResult, which routes on status code and action
 * string to success handling, snackbars, a dialog or the base class. The three bound views are
 * shared by these methods, and each use checks them for null first.
 */
package com.mitefen.android.authentication.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.authentication.model.AuthenticationModelFragment;
import com.mitefen.android.authentication.model.AuthenticationRequest;
import com.mitefen.android.authentication.view.AuthenticationOptionsViewFragment;
import com.mitefen.android.authentication.view.MiteFenRegistrationViewFragment;
import com.mitefen.android.authentication.view.ForgotPasswordViewFragment;
import com.mitefen.android.authentication.view.LoginErrorOptInDialog;
import com.mitefen.android.authentication.view.LoginErrorOptInListener;
import com.mitefen.android.authentication.view.RegistrationOptionsViewFragment;
import com.mitefen.android.authentication.view.SignInViewFragment;
import com.google.android.material.snackbar.Snackbar;

public class AuthenticationActivity extends RegistrationActivity
										implements AuthenticationOptionsViewFragment.AuthenticationOptionsViewListener,
												   SignInViewFragment.SignInViewListener,
												   ForgotPasswordViewFragment.ForgotPasswordViewListener,
												   RegistrationOptionsViewFragment.RegistrationOptionsViewListener{

	/**
	 * Every lookup finds fragments again by these tags, so the tags used in onCreate must match
	 * the ones used in the lookups.
	 */
	private static final String AUTHENTICATION_VIEW_TAG = "AuthenticationViewFragmentTag";
	private static final String AUTHENTICATION_MODEL_TAG = "AuthModelTag";
	private static final String SIGN_IN_VIEW_TAG = "SignInViewFragmentTag";
	private static final String LOGIN_ERROR_DIALOG_TAG = "LOGIN_ERROR_DIALOG_TAG";
	private static final String REGISTER_BIG_OVEN_VIEW_TAG = "MiteFenRegistrationViewTag";
	private static final String FORGOT_PASSWORD_VIEW_TAG = "ForgotPasswordViewFragmentTag";
	private static final String PRIVACY_POLICY_URL = "https://www.app.example/site/privacy";

	/**
	 * Set in onCreate from an intent extra, so it becomes null when the extra is absent.
	 */
	public String errorMessage = "";

	@BindView(R.id.root)public View rootView;
	@BindView(R.id.progress)public ProgressBar loadingProgress;
	@BindView(R.id.content_container)public View contentView;

	//region Activity Lifecycle
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ButterKnife.bind(this);
		// Lets content draw behind the status bar, which the next line makes transparent.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().setStatusBarColor(Color.TRANSPARENT);

		//We don't want to attach the authentication options view if restoring a previous state in case we're on a different screen
		if(savedInstanceState == null){
			// Re-adding on restore would duplicate the fragments the fragment manager has already
			// restored.
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			AuthenticationModelFragment authenticationModelFragment = null;

			if(getIntent() != null){
				// The check below skips a null or empty message, so no snackbar appears without
				// text.
				errorMessage = getIntent().getStringExtra("FbResponseMessage");

				if(rootView != null && errorMessage != null && !errorMessage.isEmpty()){
					// An indefinite snackbar stays on screen until its OK action dismisses it.
					final Snackbar snackbar = Snackbar.make(rootView, errorMessage, Snackbar.LENGTH_INDEFINITE);
					snackbar.setAction(R.string.button_ok, new View.OnClickListener(){
						@Override
						public void onClick(View view){
							snackbar.dismiss();
						}
					});
					snackbar.show();
				}

				// A request passed in by the caller seeds the model fragment; without one, a
				// default instance is created below.
				AuthenticationRequest authenticationRequest = getIntent().getParcelableExtra("AuthenticationRequest");
				if(authenticationRequest != null){
					authenticationModelFragment = AuthenticationModelFragment.newInstance(authenticationRequest);
				}
			}

			if(authenticationModelFragment == null){
				authenticationModelFragment = AuthenticationModelFragment.newInstance();
			}

			fragmentTransaction.add(R.id.content_container, AuthenticationOptionsViewFragment.newInstance(), AUTHENTICATION_VIEW_TAG);
			// Added without a container, so the model fragment has no view and is reached only
			// through AUTHENTICATION_MODEL_TAG.
			fragmentTransaction.add(authenticationModelFragment, AUTHENTICATION_MODEL_TAG);
			fragmentTransaction.commit();
		}else{
			// On restore only the model fragment is touched; if it was not restored, nothing is
			// requested.
			AuthenticationModelFragment authenticationModelFragment = (AuthenticationModelFragment)getSupportFragmentManager()
			                                                                   .findFragmentByTag(AUTHENTICATION_MODEL_TAG);
			if(authenticationModelFragment != null){
				authenticationModelFragment.requestAuthenticationRequestResults();
			}
		}
	}
	//endregion

	@Override
	public Toolbar getToolbar(){
		// No toolbar on this screen, so any caller of getToolbar gets null.
		return null;
	}

	@Override
	public void onGoogleSignInEnabledChange(boolean enabled){
		// Both screens that can show the Google button are updated; a lookup that returns null is
		// skipped.
		AuthenticationOptionsViewFragment authenticationOptionsViewFragment = (AuthenticationOptionsViewFragment)getSupportFragmentManager()
		                                                                                             .findFragmentByTag(AUTHENTICATION_VIEW_TAG);
		if(authenticationOptionsViewFragment != null){
			authenticationOptionsViewFragment.enableGoogleSignIn(enabled);
		}
		SignInViewFragment signInViewFragment = (SignInViewFragment)getSupportFragmentManager()
		                                                              .findFragmentByTag(SIGN_IN_VIEW_TAG);
		if(signInViewFragment != null){
			signInViewFragment.enableGoogleSignIn(enabled);
		}
	}

	// Fades between the content and the progress indicator
	@Override
	public void onBlockingUI(final boolean show){
		if (contentView != null && loadingProgress != null) {

			// Visibility is set once before the fade and again when it ends; for example, with
			// show true the content becomes INVISIBLE while the progress bar becomes VISIBLE and
			// fades to alpha 1, and with false the reverse happens.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			contentView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
			contentView.animate().setDuration(shortAnimTime).alpha(
					show ? 0f : 1f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					contentView.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
				}
			});

			loadingProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			loadingProgress.animate().setDuration(shortAnimTime).alpha(
					show ? 1f : 0f).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					loadingProgress.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
				}
			});
		}
	}

	@Override
	public void onMiteFenAuthenticationResult(@NonNull final AuthenticationRequest result){

		// Only code 200 counts as success. Each listed success case returns, so a success with an
		// unlisted action, an unlisted error action, or a "Register Facebook User" error after its
		// snackbar all reach the base class call at the end.
		if(result.code == 200){
			switch(result.action){
				case "MiteFen Sign In":
				case "Sign In As Guest":
					onAuthSuccess(result);
					return;
				case "Reset Password":
					if(rootView != null){
						final Snackbar snackbar = Snackbar.make(rootView, result.getMessage(), Snackbar.LENGTH_INDEFINITE);
						snackbar.setAction(R.string.button_ok, new View.OnClickListener(){
							@Override
							public void onClick(View view){
								snackbar.dismiss();
							}
						});
						snackbar.show();

						// Pops the top back-stack entry, the screen pushed last, such as the
						// forgot-password screen; this is skipped when rootView is null.
						getSupportFragmentManager().popBackStack();
					}
					return;
				case "Sign Out":
					// Inclusive pop with a null name clears every entry, leaving the options
					// screen added in onCreate.
					getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					return;
			}
		} else {
			switch(result.action){
				case "MiteFen Sign In":
					// A non-empty API message takes priority: the opt-in dialog is shown and the
					// sign-in screen is not told about the error.
					if (!TextUtils.isEmpty(result.getApiMessage())) {
						showLoginErrorOptInDialog(result);
						return;
					}
					// "login" is tracked on every failure that reaches this point, while
					// "login_failed" is tracked only when the sign-in screen is found.
					SignInViewFragment signInViewFragment = (SignInViewFragment) getSupportFragmentManager().findFragmentByTag(SIGN_IN_VIEW_TAG);

					//analytics
					Analytics.trackEvent("Authentication","login");

					if(signInViewFragment != null){
						signInViewFragment.onSignInError(result.getMessage());
						//analytics
						Analytics.trackEvent("Authentication","login_failed");
					}
					return;
				case "Register Facebook User":
					if(rootView != null){
						final Snackbar snackbar = Snackbar.make(rootView, result.getMessage(), Snackbar.LENGTH_INDEFINITE);
						snackbar.setAction(R.string.button_ok, new View.OnClickListener(){
							@Override
							public void onClick(View view){
								snackbar.dismiss();
							}
						});
						snackbar.show();
					}
					break;
			}
		}
		// Base class handling for every result the switches above did not return from.
		super.onMiteFenAuthenticationResult(result);
	}

	public final void showLoginErrorOptInDialog(AuthenticationRequest result) {
		// The API message is the second argument. The resend button shows the dialog's progress
		// bar, then asks the model fragment to resend the activation email and passes the dialog
		// as the listener.
		LoginErrorOptInDialog loginErrorOptInDialog = LoginErrorOptInDialog.Companion.newInstance(
				"",
				result.getApiMessage(),
				"Ok",
				null);

		loginErrorOptInDialog.setResendButtonClickListener(view -> {
			if (loginErrorOptInDialog.getProgressBar() != null) {
				loginErrorOptInDialog.getProgressBar().setVisibility(View.VISIBLE);
			}
			onResendVerificationMailClicked(loginErrorOptInDialog);
		});

		// Shown under LOGIN_ERROR_DIALOG_TAG so that onPositiveButtonClicked can find it again and
		// dismiss it.
		loginErrorOptInDialog.show(getSupportFragmentManager(),LOGIN_ERROR_DIALOG_TAG);
	}

	@Override
	public void onPositiveButtonClicked(String dialogTag) {
		// The tag is compared ignoring case, and other dialog tags are ignored; a null dialogTag
		// would throw here.
		if (dialogTag.equalsIgnoreCase(LOGIN_ERROR_DIALOG_TAG)) {
			LoginErrorOptInDialog loginErrorOptInDialog = (LoginErrorOptInDialog) getSupportFragmentManager().findFragmentByTag(LOGIN_ERROR_DIALOG_TAG);
			if (loginErrorOptInDialog != null) {
				loginErrorOptInDialog.dismiss();
			}
		}
	}

	/**
	 * The negative button needs no handling here.
	 */
	@Override
	public void onNegativeButtonClicked(String dialogTag) {

	}


	@Override
	public void showError(String message, String description){
		// Only the description is shown, in an indefinite snackbar; nothing appears when rootView
		// is null.
		if(rootView != null){
			final Snackbar snackbar = Snackbar.make(rootView, description, Snackbar.LENGTH_INDEFINITE);
			snackbar.setAction(R.string.button_ok, new View.OnClickListener(){
				@Override
				public void onClick(View view){
					snackbar.dismiss();
				}
			});
			snackbar.show();
		}
	}

	//region AuthenticationOptionsViewListener implementation
	@Override
	public void onRegisterClicked(){
		// Each screen switch replaces the container with fades for both push and pop and adds a
		// back-stack entry, so Back returns to the previous screen.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out_fast, android.R.anim.fade_in, R.anim.fade_out_fast)
				.replace(R.id.content_container, MiteFenRegistrationViewFragment.newInstance(), REGISTER_BIG_OVEN_VIEW_TAG)
				.addToBackStack(REGISTER_BIG_OVEN_VIEW_TAG)
				.commit();

		// toggleSoftInput flips keyboard visibility: it shows the keyboard when hidden and hides
		// it when shown.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
	}

	@Override
	public void onSignInClicked(){

		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out_fast, android.R.anim.fade_in, R.anim.fade_out_fast)
				.replace(R.id.content_container, SignInViewFragment.newInstance(), SIGN_IN_VIEW_TAG)
				.addToBackStack(SIGN_IN_VIEW_TAG)
				.commit();
	}

	@Override
	public void onForgotPasswordClicked(){
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, R.anim.fade_out_fast, android.R.anim.fade_in, R.anim.fade_out_fast)
				.replace(R.id.content_container, ForgotPasswordViewFragment.newInstance(), FORGOT_PASSWORD_VIEW_TAG)
				.addToBackStack(FORGOT_PASSWORD_VIEW_TAG)
				.commit();
	}

	@Override
	public void onGuestSignInClicked(){
		// If the model fragment cannot be found, the tap does nothing.
		AuthenticationModelFragment authenticationModelFragment = (AuthenticationModelFragment)getSupportFragmentManager()
				.findFragmentByTag(AUTHENTICATION_MODEL_TAG);
		if(authenticationModelFragment != null){
			authenticationModelFragment.signInAsGuest();
		}
	}

	@Override
	public void onPrivacyPolicyClicked(){
		CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
		builder.setToolbarColor(ContextCompat.getColor(this, R.color.big_oven_red));
		CustomTabsIntent customTabsIntent = builder.build();
		// openCustomTab comes from the parent class and opens the link in a tab with the app's
		// toolbar colour.
		openCustomTab(customTabsIntent, Uri.parse(PRIVACY_POLICY_URL));
	}
	//endregion


	public void onResendVerificationMailClicked(LoginErrorOptInListener listener) {
		// The listener is passed through unchanged to the model fragment's resend call.
		AuthenticationModelFragment authenticationModelFragment = (AuthenticationModelFragment)getSupportFragmentManager()
				.findFragmentByTag(AUTHENTICATION_MODEL_TAG);
		if (authenticationModelFragment != null) {
			authenticationModelFragment.resendActivationEmail(listener);
		}

	}

	//region SignInViewListener implementation
	@Override
	public void onSignInCredentialsEntered(String username, String email, String password){
		AuthenticationModelFragment authenticationModelFragment = (AuthenticationModelFragment)getSupportFragmentManager()
				.findFragmentByTag(AUTHENTICATION_MODEL_TAG);
		if(authenticationModelFragment != null){
			// Username, email and password are forwarded as given; any checks on them happen in
			// the model fragment.
			authenticationModelFragment.signIn(username, email, password);
		}
	}
	//endregion

	//region ForgotPasswordViewListener implementation
	@Override
	public void onPasswordResetRequested(String userIdentifier){
		AuthenticationModelFragment authenticationModelFragment = (AuthenticationModelFragment)getSupportFragmentManager()
				.findFragmentByTag(AUTHENTICATION_MODEL_TAG);
		if(authenticationModelFragment != null){
			authenticationModelFragment.resetPassword(userIdentifier);
		}
	}
	//endregion

	@Override
	public void onBackPressed(){

		// Requests are cancelled only when Back leaves a pushed screen; with an empty back stack,
		// Back goes straight to the base class.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0){
			AuthenticationModelFragment authenticationModelFragment = (AuthenticationModelFragment)getSupportFragmentManager()
					.findFragmentByTag(AUTHENTICATION_MODEL_TAG);
			if(authenticationModelFragment != null){
				authenticationModelFragment.cancelRequests();
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Logged on every resume, including each return from another activity.
		Analytics.trackScreen("Authentication");
	}
}
