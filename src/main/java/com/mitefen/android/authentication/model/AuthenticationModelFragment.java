/*
 * Headless fragment that runs sign-in, registration, sign-out and account recovery for its host
 * activity, and reports each outcome as an AuthenticationRequest carrying a status code. Most
 * entry points first call isProcessing, which drops duplicates, cancels pending tagged requests
 * and blocks the UI. They then post a Volley request whose listener ends in onRequestCompleted.
 * onRequestCompleted clears the in-flight request, runs per-action follow-ups such as disabling
 * Google sign-in or checking username availability, and then either hands the result to the host
 * or keeps it in completedRequest until the host asks again. Google and Facebook flows go through
 * a child GoogleSignInModelFragment and the Facebook LoginManager, both fed from onActivityResult.
 */
package com.mitefen.android.authentication.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.authentication.model.api.UsernameAvailabilityCheck;
import com.mitefen.android.authentication.view.LoginErrorOptInListener;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.image.ImageRepository;
import com.mitefen.android.myrecipes.model.database.MyRecipesDatabase;
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.response.GenericServerResponse;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.notifications.PushNotificationRegistrationJobIntentService;
import com.mitefen.android.social.User;
import com.mitefen.android.social.personalization.household.MyHouseholdRepository;
import com.mitefen.android.social.personalization.profile.MyProfileRepository;
import com.mitefen.android.social.personalization.profile.UserProfileRepository;
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptionsRepository;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.firebase.RemoteConfigRepository;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import icepick.State;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Implements the response-listener callback (onRequestCompleted), the Google child fragment
 * callbacks and the Facebook login callback, so every flow reports back into this one object.
 */
public class AuthenticationModelFragment extends BaseFragment implements AuthenticationResponseListener.AuthenticationActionListener, GoogleSignInModelFragment.GoogleSignInListener, FacebookCallback<LoginResult> {
	// Instance Variables

	public CallbackManager		callbackManager;
	/**
	 * Host activity, set in onAttach and cleared in onDetach; callbacks check it for null because
	 * network responses can arrive while the fragment is detached.
	 */
	public MiteFenAuthenticationListener	listener;
	/**
	 * Result kept when onRequestCompleted runs with no listener;
	 * requestAuthenticationRequestResults delivers it once and then clears it.
	 */
	public AuthenticationRequest completedRequest;
	/**
	 * Request currently in flight; isProcessing compares new requests against it, and
	 * onRequestCompleted sets it back to null.
	 */
	public AuthenticationRequest processingRequest;
	/**
	 * Email from the last signIn(String, String, String) call, sent by resendActivationEmail;
	 * String.valueOf turns a null here into the text "null".
	 */
	public String				signInMailLastUsed;
	/**
	 * Saved across recreation by Icepick. It takes "Enabled", "DisabledNoPlayServices" or
	 * "DisabledUnrecoverableError", and only "Enabled" reports Google sign-in as available.
	 */
	@State private String googleSignInStatus = "Enabled";

	/**
	 * Creates the fragment without arguments, so onCreate starts no request.
	 */
	public static AuthenticationModelFragment newInstance()
	{
		return new AuthenticationModelFragment();
	}

	/** Instantiates a new instance of this Fragment. Automatically starts sign in request, passing in the parameters within the request.
	 *
	 * @param request The {@link AuthenticationRequest request}. Required to automatically start a request.
	 * @return A new Instance of AuthenticationModelFragment.
	 */
	public static AuthenticationModelFragment newInstance(AuthenticationRequest request)
	{
		AuthenticationModelFragment fragment = new AuthenticationModelFragment();
		Bundle args = new Bundle();
		// onCreate reads this key to dispatch the request by its action; its presence also changes
		// the flag passed to the Google child fragment.
		args.putParcelable("InitRequest", request);
		fragment.setArguments(args);
		return fragment;
	}

	// Activity Lifecycle

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The hosting activity must implement MiteFenAuthenticationListener. Any other
			// activity fails here with a RuntimeException.
			listener = (MiteFenAuthenticationListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new RuntimeException(activity.toString() + " must implement LoginModelFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Initialize Facebook Login
		Timber.tag("Authentication").i("Initializing Facebook login.");
		// Registered on every create, including recreation, so a Facebook result routed through
		// onActivityResult reaches onSuccess, onCancel or onError.
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, this);

		// Runs only on first creation. After recreation the fragment manager restores the child
		// fragment and Icepick restores googleSignInStatus, so the initial request is not started
		// twice.
		if (savedInstanceState == null)
		{
			// Check if Google Play Services is installed and is up to date.
			googleSignInStatus = NetworkUtils.checkPlayServices(getActivity(), false) ? "Enabled" : "DisabledNoPlayServices";
			Timber.tag("Authentication").i("Checking if Google Sign In is enabled: %s", googleSignInStatus);
			if (googleSignInStatus.equals("Enabled"))
			{
				// The flag is true only when no initial request was passed and nobody is logged
				// in.
				final GoogleSignInModelFragment fragment = GoogleSignInModelFragment.newInstance((getArguments() == null || getArguments().getParcelable("InitRequest") == null) && !MiteFenAccountUtils.isLoggedIn());
				getChildFragmentManager().beginTransaction().add(fragment, "GoogleSignInModelFragment").commit();
			}
			// Pushes the status just computed to the host.
			requestGoogleSignInEnabledState();

			//
			// Manage any authentication requests passed to this Fragment.
			//

			if (getArguments() != null)
			{
				AuthenticationRequest request = getArguments().getParcelable("InitRequest");
				if (request == null) return;
				// Dispatches by action string. Unknown actions are ignored, and both registration
				// actions share register(request).
				switch (request.action)
				{
					case "MiteFen Sign In":
						signIn(request);
						break;

					case "Register MiteFen User":
					case "Register Guest Account":
						register(request);
						break;

					case "Register Google User":
						signInViaGoogle();
						break;

					case "Register Facebook User":
						signInViaFacebook();
						break;

					case "Sign In As Guest":
						signInAsGuest();
						break;

					case "Sign Out":
						signOut();
						break;

					default:
						break;
				}
			}
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		// With no listener, onRequestCompleted keeps results in completedRequest instead of
		// delivering them.
		listener = null;
	}

	/**
	 * Lets a reattached host catch up. A kept result is delivered once and cleared; otherwise a
	 * request still in flight blocks the UI again. Nothing happens while detached.
	 */
	public void requestAuthenticationRequestResults()
	{
		if (listener == null) return;
		if (completedRequest != null)
		{
			listener.onMiteFenAuthenticationResult(completedRequest);
			completedRequest = null;
		}
		else if (processingRequest != null)
			listener.onBlockingUI(true);
	}

	public void requestGoogleSignInEnabledState()
	{
		// The comparison ignores case.
		if (listener != null) listener.onGoogleSignInEnabledChange(googleSignInStatus.equalsIgnoreCase("Enabled"));
	}

	// Model

	public final void signOut()
	{
		Timber.tag("Authentication").i("Signing out of MiteFen.");
		AuthenticationRequest signOutRequest = new AuthenticationRequest("Sign Out");
		try
		{
			// A second sign-out while one is marked in flight is dropped. Otherwise isProcessing
			// cancels pending authentication requests and blocks the UI.
			if (isProcessing(signOutRequest))
			{
				return;
			}
            // Teardown runs in this order: device unregistration and local recipes, then the
            // cached repositories, then network authentication, queues and cache, then
            // preferences, the Facebook session and analytics, and finally the application's
            // signed-out hook. An exception stops the steps after it.
            PushNotificationRegistrationJobIntentService.startServiceForUnregisterDevice();
			MyRecipesDatabase.clearAllMyRecipes();

			UserProfileRepository.destroyInstance();
			MyProfileRepository.destroyInstance();
			PreferenceOptionsRepository.destroyInstance();
			ImageRepository.destroyInstance();
			MyHouseholdRepository.destroyInstance();
			RemoteConfigRepository.destroyInstance();

			VolleyUtils.removeAuthentication();
            MyRecipesJobIntentService.startServiceToClearQueue();
            MiteFenApplication.cancelAllRequests();
			VolleyUtils.clearCache();

			Preferences.INSTANCE.clear();
			LoginManager.getInstance().logOut();
			Analytics.clearUserAnalyticsIdentifier();

			MiteFenApplication.onSignedOut();
		}
		catch (Exception e)
		{
			//If we got an exception, just swallow it. There's nothing else we can do to handle it if
			//we encountered an error here.
		}

		signOutRequest.code = 200; //Always return success, even if there was an exception.
		// Clears processingRequest so a later sign-out is not seen as a duplicate, and unblocks
		// the UI.
		onRequestCompleted(signOutRequest);
	}

	// region Google Sign-In

	public void signInViaGoogle()
	{
		Timber.tag("Authentication").i("Google Sign In Requested.");
		GoogleSignInModelFragment fragment = (GoogleSignInModelFragment) getChildFragmentManager().findFragmentByTag("GoogleSignInModelFragment");
		// Three cases. If the child is present and no equal request is in flight, Google sign-in
		// starts. If the child is present but the request is already in flight, nothing happens.
		// If the child is absent, the request completes at once with 400, which takes the default
		// branch of onRequestCompleted, where there is no fragment to revoke.
		if (fragment != null && !isProcessing(new AuthenticationRequest("Register Google User")))
			fragment.signIn();
		else if (fragment == null)
			onRequestCompleted(new AuthenticationRequest("Register Google User", 400)); // Bad request, Google Fragment not initialized.
	}

	// endregion

	// region Facebook Sign-In

	public void signInViaFacebook()
	{
		Timber.tag("Authentication").i("Facebook Sign In Requested.");
		// Asks for the email and public_profile read permissions; the result comes back through
		// callbackManager in onActivityResult.
		if (!isProcessing(new AuthenticationRequest("Register Facebook User")))
			LoginManager.getInstance().logInWithReadPermissions(this, callbackManager, Arrays.asList("email", "public_profile"));
	}

	@Override
	public void onSuccess(LoginResult loginResult)
	{
		Timber.tag("Authentication").i("Received Facebook login token.");

		//Create user credentials using Facebook information.
		AccessToken accessToken = loginResult.getAccessToken();
		// Credentials are built from the Facebook user id and the token's string form; the server
		// call below sends only the raw token.
		Credentials userCredentials = new Credentials(null, accessToken.getUserId(), accessToken.toString());

		AuthenticationRequest facebookRequest = new AuthenticationRequest("Register Facebook User", userCredentials);
		userCredentials.setFirebaseUserId();

		Preferences preferences = Preferences.INSTANCE;
		// The token is saved before the duplicate check, so a repeated callback still refreshes
		// the stored token.
		preferences.saveFBToken(accessToken.getToken());
		preferences.save(true);

		// Exit method if request is already being processed.
		if (isProcessing(facebookRequest)) return;

		JSONObject fbAuth = new JSONObject();
		try
		{
			fbAuth.put("token", accessToken.getToken());
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}

		Timber.tag("Authentication").i("Posting token to server.");
		AuthenticationResponseListener responseListener = new AuthenticationResponseListener(facebookRequest, this);
		// Posted with immediate priority under its own tag, so cancelRequests can drop it; the
		// response listener reports through onRequestCompleted.
		GsonRequest<User> fbRequest = new GsonRequest<>(new RequestParameters.Builder<User>(Request.Method.POST, "utils/oauth2callbackfb", User.class,
				responseListener, responseListener).setJson(fbAuth).buildMiteFen());
		fbRequest.setPriority(Request.Priority.IMMEDIATE);
		MiteFenApplication.addToRequestQueue(fbRequest, "FacebookOauthAuthenticationRequest");
	}

	@Override
	public void onCancel()
	{
		Timber.tag("Authentication").i("Canceled Facebook Login.");

		// Log registration cancelled
		onRequestCompleted(new AuthenticationRequest("Register Facebook User", 502));

		Analytics.trackEvent("Authentication", "authentication_facebook_canceled");
	}

	@Override
	public void onError(FacebookException exception)
	{
		Timber.tag("Authentication").e("Error occurred when attempting Facebook login. Message: %s", exception.getMessage());

		// onRequestCompleted rewrites code 501 to a fixed re-login message, which replaces the
		// exception message set here.
		AuthenticationRequest error = new AuthenticationRequest("Register Facebook User", 501);
		error.setMessage(exception.getMessage());
		onRequestCompleted(error);
	}

	// endregion

	// region MiteFen Sign-In


	/**
	 * Signs in to MiteFen account. This is essentially the same as {@link AuthenticationModelFragment#signIn(String, String, String)},
	 * except in this method you pass in a completed {@link AuthenticationRequest}. This is used mainly as a mechanism to allow the
	 * user to retry sign in in the event of a request failure. In all other cases it's better to use one of the other overloaded
	 * {@link #signIn(String, String, String) signIn} methods.
	 *
	 * @param request The {@link AuthenticationRequest} containing the information for the request, or the information for the request
	 *        attempt in the event of a retry.
	 */
	public final void signIn(AuthenticationRequest request)
	{
		// Returns early when an equal request is already in flight, so a retry of the same request
		// is deduplicated.
		if (isProcessing(request)) return;

		Credentials credentials = request.credentials;
		// For example, password "pw" with both email and username empty fails with 401, and an
		// empty password fails whatever the other fields hold.
		if (TextUtils.isEmpty(credentials.getPassword()) || (TextUtils.isEmpty(credentials.getEmail()) && TextUtils.isEmpty(credentials.getUsername())))
		{
			Timber.tag("Authentication").e("Invalid credentials passed (password must not be null and username or email must be provided).");
			request.code = 401;
			onRequestCompleted(request);

			Analytics.trackEvent("Authentication", "authentication_invalid_credentials");
			return;
		}

		JSONObject bcAuth = new JSONObject();
		try
		{
			// Only non-empty identifiers go in the body, so a sign-in by username alone sends just
			// username and password.
			if (!TextUtils.isEmpty(credentials.getUsername())) bcAuth.put("username", credentials.getUsername());
			if (!TextUtils.isEmpty(credentials.getEmail())) bcAuth.put("email", credentials.getEmail());
			bcAuth.put("password", credentials.getPassword());
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}

		AuthenticationResponseListener responseListener = new AuthenticationResponseListener(request, this);
		GsonRequest<User> loginRequest = new GsonRequest<>(new RequestParameters.Builder<User>(Request.Method.POST, "user/token", User.class,
				responseListener, responseListener).setJson(bcAuth).buildMiteFen());
		loginRequest.setPriority(Request.Priority.IMMEDIATE);
		MiteFenApplication.addToRequestQueue(loginRequest, "MiteFenLoginRequest");
	}

	/**
	 * Signs in to MiteFen account.
	 *
	 * @param username       The username of the user. Optional if you are passing in an email address via the email parameter.
	 * @param emailAddress The email address of the user. Optional if you are passing in a username via the username parameter.
	 * @param password The password of the account.
	 */
	public void signIn(String username, String emailAddress, String password)
	{
		// Kept so that resendActivationEmail can address the same account.
		signInMailLastUsed = emailAddress;
		Timber.tag("Authentication").i("Signing in to MiteFen.");
		Credentials credentials = new Credentials(username, emailAddress, password);
		AuthenticationRequest request = new AuthenticationRequest("MiteFen Sign In", credentials);
		credentials.setFirebaseUserId();
		signIn(request);
	}

	public void signInAsGuest()
	{
		if (isProcessing(new AuthenticationRequest("Sign In As Guest"))) return;
		Timber.tag("Authentication").i("Registering guest account.");
		cancelRequests();
		// processingRequest here is the guest request that isProcessing just recorded.
		AuthenticationResponseListener responseListener = new AuthenticationResponseListener(processingRequest, this);
		Credentials credentials = new Credentials();
		credentials.setFirebaseUserId();
		GsonRequest<User> anonymousRequest = new GsonRequest<>(new RequestParameters.Builder<User>(Request.Method.POST,
				"user/anonymous", User.class, responseListener, responseListener).buildMiteFen());
		// Sent with an empty body and default priority, unlike the other sign-in requests.
		MiteFenApplication.addToRequestQueue(anonymousRequest, "MiteFenGuestAccountRequest");
	}

	public void resendActivationEmail(final LoginErrorOptInListener listener)
	{
		final AuthenticationRequest request = new AuthenticationRequest("Resend Activation Email");
		if (isProcessing(request)) return;
		Timber.tag("Authentication").i("Resending activation email.");
		cancelRequests();
		GsonRequest<GenericServerResponse> postRequest = new GsonRequest<>(new RequestParameters.Builder<GenericServerResponse>(Request.Method.POST, "user/resend", GenericServerResponse.class,
				response -> {
					// listener here is the parameter, not the host field, and it receives the
					// server's message.
					if (null != response && listener != null)
					{
						Timber.i("Resend Activation Email response %s", response.message);
						listener.onSendVerificationMailSuccess(response.message);
					}
					// Both the success and error branches complete with 200, so the host only sees
					// a finished request; the real outcome goes through the
					// LoginErrorOptInListener.
					request.code = 200;
					onRequestCompleted(request);
				}, error -> {
					// The error body is read as UTF-8 JSON. A Message key is passed on; a body
					// without one passes nothing, and a parse failure passes an empty string.
					if (null != error && null != error.networkResponse && null != error.networkResponse.data)
					{
						try
						{
							String json = new String(error.networkResponse.data, "utf-8");
							JSONObject value = new JSONObject(json);
							if (value.has("Message"))
								listener.onSendVerificationMailError(value.getString("Message"));
						}
						catch (Exception exception)
						{
							exception.printStackTrace();
							listener.onSendVerificationMailError("");
						}
					}
					request.code = 200;
					onRequestCompleted(request);
				})
				.setJson("{\"email\":" + JSONObject.quote(String.valueOf(signInMailLastUsed)) + "}")
				.buildMiteFen());

		MiteFenApplication.addToRequestQueue(postRequest, "MiteFenResendActivationEmailRequest");
	}

	// endregion

	// region MiteFen Registration

	/**
	 * Registers a new MiteFen account from the given credentials.
	 *
	 * @param username The username of the user.
	 * @param emailAddress An optional email address of the user.
	 * @param password The password of the account.
	 */
	@SuppressWarnings("WeakerAccess") public void register(String username, String emailAddress, String password)
	{
		Credentials bcCred = new Credentials(username, emailAddress, password);
		register(new AuthenticationRequest("Register MiteFen User", bcCred));
		bcCred.setFirebaseUserId();
	}

	/**
	 * Registers new MiteFen account. If the username is taken the request completes with code 410, which triggers a username
	 * availability check.
	 *
	 * @param request Request containing the username, email address and password of the account.
	 */
	public final void register(final AuthenticationRequest request)
	{
		// Duplicate requests stop here; otherwise the UI is now blocked until onRequestCompleted.
		if (isProcessing(request)) return;

		Timber.tag("Authentication").i("Registering MiteFen email account.");
		JSONObject bcRegistration = new JSONObject();
		try
		{
			// org.json's put removes the key for a null value, so a null email is left out of the
			// body.
			bcRegistration.put("username", request.credentials.getUsername());
			bcRegistration.put("email", request.credentials.getEmail());
			bcRegistration.put("password", request.credentials.getPassword());
		}
		catch (JSONException e)
		{
			FirebaseCrashlytics.getInstance().recordException(e);
			throw new RuntimeException(e);
		}

		// Both branches below share the listener variant whose name says it skips saving the user.
		AuthenticationResponseExcludeSaveUserListener authenticationResponseExcludeSaveUserListener = new AuthenticationResponseExcludeSaveUserListener(request, this);

		// Guest accounts are converted with an authenticated PUT
		if (MiteFenAccountUtils.isGuestUser())
		{
			// A guest account is converted by an authenticated PUT under the account-creation tag.
			GsonRequest<User> pushRequest = new GsonRequest<>(new RequestParameters.Builder<User>(Request.Method.PUT, "user", User.class,
					authenticationResponseExcludeSaveUserListener, authenticationResponseExcludeSaveUserListener)
					.setJson(bcRegistration).buildMiteFenAuthenticated());

			pushRequest.setPriority(Request.Priority.IMMEDIATE);
			MiteFenApplication.addToRequestQueue(pushRequest, "MiteFenAccountCreationRequest");
		}
		else
		{
			// Anyone else gets an unauthenticated POST under the registration tag.
			GsonRequest<User> pushRequest = new GsonRequest<>(new RequestParameters.Builder<User>(Request.Method.POST, "user", User.class,
					authenticationResponseExcludeSaveUserListener, authenticationResponseExcludeSaveUserListener)
					.setJson(bcRegistration).buildMiteFen());

			pushRequest.setPriority(Request.Priority.IMMEDIATE);
			MiteFenApplication.addToRequestQueue(pushRequest, "MiteFenRegistrationRequest");
		}

	}

	// endregion

	public final boolean isProcessing(AuthenticationRequest request)
	{
		// Equality follows AuthenticationRequest.equals. A request that does not match has side
		// effects: all tagged pending requests are cancelled, the new one becomes
		// processingRequest and the UI is blocked. Callers therefore call this once, at the start
		// of a flow, and onRequestCompleted clears it again.
		boolean isProcessing = request.equals(processingRequest);
		if (!isProcessing)
		{
			cancelRequests();
			processingRequest = request;
			if (listener != null) listener.onBlockingUI(true);
		}
		return isProcessing;
	}

	/**
	 * Checks if the username is available. Listen to your caller for {@link MiteFenAuthenticationListener#onUsernameAvailable(String)} or {@link MiteFenAuthenticationListener#onUsernameUnavailable(String, String[])} to check the results of this call.
	 *
	 * @param username The username to look up.
	 */
	public void checkUsernameAvailability(final String username)
	{
		// An empty or null username sends nothing.
		if (TextUtils.isEmpty(username)) return;
		Timber.tag("Authentication").i("Checking username availability.");
		// Used only to report a 400 as a failed registration with code 401.
		final AuthenticationRequest request = new AuthenticationRequest("Register MiteFen User", new Credentials(username, null, null));
		// Not routed through isProcessing, so it neither blocks the UI nor cancels other requests.
		MiteFenApplication.addToRequestQueue(new GsonRequest<>(new RequestParameters.Builder<UsernameAvailabilityCheck>(Request.Method.GET, String.format("/user/usernames/%s", username), UsernameAvailabilityCheck.class,
				response -> {
					// A successful lookup means the name is taken; the response carries
					// alternatives.
					Timber.tag("Authentication").i("Username unavailable.");
					if (null != response && null != listener) listener.onUsernameUnavailable(username, response.alternatives);
				}, error -> {
					if (null != error && null != error.networkResponse)
					{
						// 404 means the name is available. 400 ends the registration with 401, but
						// only while a host is attached. Other codes, and errors without a network
						// response, are ignored.
						switch (error.networkResponse.statusCode)
						{
							case 400:
								if (null != listener)
								{
									request.code = 401;
									onRequestCompleted(request);
								}
								break;
							case 404:
								Timber.tag("Authentication").i("Username is available.");
								if (listener != null) listener.onUsernameAvailable(username);
						}
					}
				}).buildMiteFen()), "CheckUsernameAvailabilityRequest");
	}

	/**
	 * Requests that MiteFen resends a password reset email.
	 *
	 * @param emailAddress The email address associated with the MiteFen account.
	 */
	public void resetPassword(final String emailAddress)
	{
		// Only the email is set in these credentials.
		final AuthenticationRequest forgotPasswordRequest = new AuthenticationRequest("Reset Password", new Credentials(null, emailAddress, null));

		if (isProcessing(forgotPasswordRequest)) return;
		Timber.tag("Authentication").i("Resetting password for email: %s", emailAddress);

		JSONObject emailAddressJSON = new JSONObject();
		try
		{
			// Spaces around the typed address are removed before sending.
			emailAddressJSON.put("email", emailAddress.trim());
		}
		catch (JSONException e)
		{
			throw new RuntimeException(e);
		}

		GsonRequest<GenericServerResponse> forgotPassword = new GsonRequest<>(new RequestParameters.Builder<GenericServerResponse>(Request.Method.POST, "user/forgot", GenericServerResponse.class,
				response -> {
					// The host sees 200 once the server accepts the request.
					forgotPasswordRequest.code = 200;
					onRequestCompleted(forgotPasswordRequest);
				}, error -> onRequestCompleted(handResetPasswordError(error, forgotPasswordRequest)))
				.setJson(emailAddressJSON).buildMiteFen());
		MiteFenApplication.addToRequestQueue(forgotPassword, "ResendPasswordRequest");
	}

	public final AuthenticationRequest handResetPasswordError(VolleyError error, AuthenticationRequest request){
		// Every error is reported as 400. A JSON Message in the body becomes both the display
		// message and the API message; an unreadable body keeps code 400 with no message.
		request.code = 400;
		if (null != error.networkResponse && null != error.networkResponse.data)
		{
			try
			{
				String json = new String(error.networkResponse.data, "utf-8");
				JSONObject value = new JSONObject(json);
				if (value.has("Message"))
				{
					String message = value.getString("Message");
					request.setMessage(message);
					request.setApiMessage(message);
				}
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
		}
		return request;
	}

	@Override
	public void onGoogleSignInRequested(String idToken, String email)
	{
		//Create credentials for Google Registration or Sign In.
		Credentials credentials = new Credentials(null, email, idToken);
		// The credentials hold the email and the Google id token.
		AuthenticationRequest request = new AuthenticationRequest("Register Google User", credentials);
		credentials.setFirebaseUserId();

		// Exit method if request is already being processed.
		if (isProcessing(request)) return;

		Timber.tag("Authentication").i("Signing in via Google.");

		//Fail out if OAuth Token was not returned.
		if (TextUtils.isEmpty(idToken))
		{
			Timber.tag("Authentication").e("Failure: Google OAuth token was not valid.");
			// isProcessing has already blocked the UI, so completing with 401 is what unblocks it.
			request.code = 401;
			onRequestCompleted(request);

			Analytics.trackEvent("Authentication", "authentication_google_invalid_credentials");
			return;
		}

		JSONObject googleOAuthRequestParameters = new JSONObject();
		try
		{
			googleOAuthRequestParameters.put("token", idToken);
		}
		catch (JSONException e)
		{
			Timber.tag("Authentication").e("Failure: Exception occurred when creating JSON for Google OAuth sign in: %s", e.getMessage());
			return;
		}

		Timber.tag("Authentication").i("Posting Google OAuth Token for sign in.");
		AuthenticationResponseListener responseListener = new AuthenticationResponseListener(request, this);
		// Posted with immediate priority under the Google tag, which cancelRequests covers.
		GsonRequest<User> googleRequest = new GsonRequest<>(new RequestParameters.Builder<User>(Request.Method.POST, "/utils/oauth2/google/tokeninfo", User.class,
				responseListener, responseListener)
				.setJson(googleOAuthRequestParameters).buildMiteFen());
		googleRequest.setPriority(Request.Priority.IMMEDIATE);
		MiteFenApplication.addToRequestQueue(googleRequest, "GoogleOAuthAuthenticationRequest");
	}

	@Override
	public void onGoogleSignInFailure(String errorMessage)
	{
		Timber.tag("Authentication").e("Google Sign-in failed with error: %s", errorMessage);
		// Code 500 makes onRequestCompleted disable Google sign-in and revoke access on the child
		// fragment.
		onRequestCompleted(new AuthenticationRequest("Register Google User", 500));
	}

	@Override
	public void onGoogleApiClientRevokedAccess()
	{
		Timber.tag("Authentication").i("Google Sign-in Access was Revoked. Logging user out.");

		// Guests and signed-out users are left alone; only a full account is signed out.
		if (MiteFenAccountUtils.isLoggedIn() && !MiteFenAccountUtils.isGuestUser())
		{
			signOut();
		}
	}

	@Override
	public void onGoogleApiClientBlockingUI(boolean blockUI)
	{
		// Forwards the child fragment's blocking state straight to the host.
		if (listener != null) listener.onBlockingUI(blockUI);
	}

	// Authentication Request Callbacks

	@Override
	public void onRequestCompleted(AuthenticationRequest completedRequest)
	{
		// Cleared first so the next request with the same action is not taken for a duplicate.
		processingRequest = null;
		switch (completedRequest.action)
		{
			case "Register Google User":
				// For Google results, 200 needs nothing. 500 disables Google sign-in, tells the
				// host, and then falls through to default, which revokes access on the child
				// fragment as every other code does.
				switch (completedRequest.code)
				{
					case 200:
						break;
					case 500:
						googleSignInStatus = "DisabledUnrecoverableError";
						if (listener != null) listener.onGoogleSignInEnabledChange(false);
					default:
						GoogleSignInModelFragment fragment = (GoogleSignInModelFragment) getChildFragmentManager().findFragmentByTag("GoogleSignInModelFragment");
						if (fragment != null) fragment.revokeAccess();
				}
				break;
			case "Register Facebook User":
                // Facebook failure codes get a message for the user: 501 a fixed re-login text,
                // and 502 the canceled string resource.
                if(completedRequest.code == 501)
                    completedRequest.setMessage("The session has been invalidated. Please log in to Facebook again.");
                if(completedRequest.code == 502)
                    completedRequest.setMessage(MiteFenApplication.getINSTANCE().getString(R.string.facebook_registration_canceled));
				break;
			case "Register MiteFen User":
			case "Register Guest Account":
				// 410 means the username is taken; the availability check then offers alternatives
				// through the host.
				if (completedRequest.code == 410)
					checkUsernameAvailability(completedRequest.credentials.getUsername());
				break;
		}
		// Without a host the result is kept and the UI is left as it is;
		// requestAuthenticationRequestResults delivers it later. A later completion overwrites a
		// result still being kept.
		if (listener == null)
		{
			this.completedRequest = completedRequest;
			return;
		}
		listener.onBlockingUI(false);
		Timber.tag("Authentication").i("Completed authentication request. Action: %s, Status Code: %d", completedRequest.action, completedRequest.code);
		listener.onMiteFenAuthenticationResult(completedRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 9000 is the Play Services resolution result. Any other code is offered to
		// both the Google child fragment and the Facebook callback manager, since either may own
		// it.
		switch (requestCode)
		{
			case 9000:
				// Play Services resolution result
				if (resultCode != Activity.RESULT_OK) googleSignInStatus = "DisabledNoPlayServices";
				break;
			default:
				GoogleSignInModelFragment fragment =  (GoogleSignInModelFragment) getChildFragmentManager().findFragmentByTag("GoogleSignInModelFragment");
				if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
				callbackManager.onActivityResult(requestCode, resultCode, data);
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Instance Methods

	public void cancelRequests()
	{
		Timber.tag("Authentication").i("Canceling remaining authentication requests.");
		// Cancels by tag every one of the nine tags this class queues requests under.
		MiteFenApplication.cancelPendingRequests("MiteFenLoginRequest");
		MiteFenApplication.cancelPendingRequests("MiteFenRegistrationRequest");
		MiteFenApplication.cancelPendingRequests("MiteFenAccountCreationRequest");
		MiteFenApplication.cancelPendingRequests("GoogleOAuthAuthenticationRequest");
		MiteFenApplication.cancelPendingRequests("FacebookOauthAuthenticationRequest");
		MiteFenApplication.cancelPendingRequests("MiteFenGuestAccountRequest");
		MiteFenApplication.cancelPendingRequests("MiteFenResendActivationEmailRequest");
		MiteFenApplication.cancelPendingRequests("CheckUsernameAvailabilityRequest");
		MiteFenApplication.cancelPendingRequests("ResendPasswordRequest");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Volley does not deliver responses for cancelled requests, so their listeners do not fire
		// into a destroyed fragment.
		cancelRequests();
	}

	// Inner Interface

	public interface MiteFenAuthenticationListener
	{
		/**
		 * Called from onRequestCompleted, or from requestAuthenticationRequestResults for a result
		 * kept while detached.
		 */
		void onMiteFenAuthenticationResult(AuthenticationRequest completedRequest);

		/**
		 * Receives true when isProcessing starts a request or a reattached host finds one in
		 * flight, and false when a request completes; the Google child fragment can also toggle
		 * it.
		 */
		void onBlockingUI(boolean isBlocking);

		/**
		 * Called when the username lookup succeeds, which means the name is taken, with the
		 * server's alternatives.
		 */
		void onUsernameUnavailable(String username, String[] alternatives);

		/**
		 * Called when the lookup returns 404.
		 */
		void onUsernameAvailable(String username);

		/**
		 * Called with the status on first create and from requestGoogleSignInEnabledState, and
		 * with false after a Google result of 500.
		 */
		void onGoogleSignInEnabledChange(boolean enabled);
	}
}
