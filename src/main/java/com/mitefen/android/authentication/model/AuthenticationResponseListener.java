/*
 * Turns Volley results for an AuthenticationRequest into a result code, updates app state on
 * success, and reports back once. Errors pass through isBasicError, then an action-specific
 * handler, and otherwise end as 400; each path calls notifyListener exactly once. On success the
 * returned user is saved as the stored profile and broadcast, the auth headers are reset, and the
 * application's logged-in hook may run. notifyListener logs analytics and then forwards the
 * request through a weak reference.
 */
package com.mitefen.android.authentication.model;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.authentication.model.api.RegistrationErrorResponse;
import com.mitefen.android.authentication.model.service.UserProfileJobIntentService;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;
import com.facebook.login.LoginManager;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;

import org.joda.time.DateTime;
import org.json.JSONObject;

import timber.log.Timber;

class AuthenticationResponseListener implements Response.Listener<User>, Response.ErrorListener {

	public final AuthenticationRequest request;
	/**
	 * The weak reference does not keep the listener reachable; once it has been collected, results
	 * are dropped.
	 */
	public final WeakReference<AuthenticationActionListener> actionListenerWeakReference;

	public AuthenticationResponseListener(final AuthenticationRequest request, final AuthenticationActionListener listener) {
		this.request = request;
		this.actionListenerWeakReference = new WeakReference<>(listener);
	}

	@Override
	public void onErrorResponse(final VolleyError error) {
		// isBasicError has already notified the listener, so returning here avoids a second
		// notification.
		if (isBasicError(error)) {
			return;
		}

		switch (request.action) {
			case "MiteFen Sign In": {
				if (handleSignInError(error)) return;
				break;
			}
			case "Register Facebook User": {
				// Facebook failures log out of the Facebook SDK session and then fall through to
				// the generic 400.
				LoginManager.getInstance().logOut();
				break;
			}
			case "Register MiteFen User": {
				if (handleRegistrationError(error)) return;
				break;
			}
		}

		this.request.code = HttpURLConnection.HTTP_BAD_REQUEST;
		notifyListener(request);
	}

	public final boolean handleRegistrationError(final VolleyError error) {

		if (error.networkResponse == null) {
			return false;
		}

		int statusCode = error.networkResponse.statusCode;

		switch (statusCode) {
			case HttpURLConnection.HTTP_CONFLICT: {
				// A 409 body is parsed for an inner error code. If that code is 409, 410 or 404 it
				// becomes the request code, so getMessage shows the email-in-use, username-taken
				// or no-matching-email text.
				RegistrationErrorResponse registrationErrorResponse
						= new GsonBuilder().excludeFieldsWithoutExposeAnnotation().excludeFieldsWithModifiers(Modifier.FINAL,
						Modifier.TRANSIENT,
						Modifier.STATIC).create()
						.fromJson(new String(error.networkResponse.data), RegistrationErrorResponse.class);
				if (registrationErrorResponse != null) {
					int registrationErrorCode = registrationErrorResponse.getError();
					switch (registrationErrorCode) {
						case HttpURLConnection.HTTP_CONFLICT:
						case HttpURLConnection.HTTP_GONE:
						case HttpURLConnection.HTTP_NOT_FOUND: {
							this.request.code = registrationErrorResponse.getError();
							notifyListener(request);
							return true;
						}
					}
				}

				break;
			}
			case HttpURLConnection.HTTP_BAD_REQUEST: {
				// HTTP 400 at registration is reported as 401, which getMessage shows as invalid
				// credentials.
				this.request.code = HttpURLConnection.HTTP_UNAUTHORIZED;
				notifyListener(request);
				return true;
			}
		}

		return false;
	}

	public final boolean handleSignInError(final VolleyError error) {
		// 403: take the message from the API response, if any
		if (error.networkResponse == null) {
			return false;
		}

		final int statusCode = error.networkResponse.statusCode;
		if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
			request.code = statusCode;
			// The body's Message field becomes both the displayed message and the API message.
			// Parse errors are printed, and the listener is still notified with code 403 and any
			// earlier message.
			if (error.networkResponse.data != null) {
				try {
					String json = new String(error.networkResponse.data, "utf-8");
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.has("Message")) {
						String message = jsonObject.getString("Message");
						request.setMessage(message);
						request.setApiMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			notifyListener(request);
			return true;
		}

		return false;
	}

	public final boolean isBasicError(VolleyError error) {
		// Offline is checked first and wins even when a response exists, giving 408 and the
		// connectivity message.
		if (NetworkUtils.isOffline()) {
			request.code = HttpURLConnection.HTTP_CLIENT_TIMEOUT; // 408 is a timeout
			notifyListener(request);
			return true;
		}

		if (error == null || error.networkResponse == null) {
			request.code = HttpURLConnection.HTTP_BAD_REQUEST;
			notifyListener(request);
			return true;
		}

		return false;
	}

	@Override
	public void onResponse(final User user) {

		if (user == null || TextUtils.isEmpty(user.miteFenAuthToken)) {
			Timber.e("MiteFen auth failed; unknown error in onResponse");
			this.request.code = HttpURLConnection.HTTP_BAD_REQUEST;
			// no user or no auth token
			notifyListener(request);
			return;
		}
		request.code = HttpURLConnection.HTTP_OK;

		// Example: a joinDate two minutes before now counts as new, and one four minutes before
		// does not.
		request.isNewUser = (user.joinDate != null && user.joinDate.isAfter(DateTime.now().minusMinutes(3)));

		// Read before saveUserProfile runs; a stored id of 0 means nobody was logged in.
		boolean isSameUserStillLoggedIn = (Preferences.INSTANCE.getUserId() != 0 && (Preferences.INSTANCE.getUserId() == user.getUserId()));

		boolean isSameUserChangingLevels = isSameUserStillLoggedIn && !Preferences.INSTANCE.getUserLevel().equals(user.userLevel);

		Timber.i("MiteFen auth succeeded; saving profile to preferences...");
		// Save the user's profile to the preferences
		user.setEmail(request.credentials.getEmail());
		Me me = Me.fromUser(user);
		Preferences.INSTANCE.saveUserProfile(me);
		UserProfileJobIntentService.broadcastUpdateSuccessIntent("UpdateUserProfile", me);

		// Reset the auth headers
		VolleyUtils.resetAuthenticationHeader();
		VolleyUtils.resetMiteFenHeaders();

		Analytics.setUserIdentifier(String.valueOf(user.getUserId()));

		// Skips onLoggedIn only when the same user is still logged in and the level differs.
		if (!isSameUserStillLoggedIn || !isSameUserChangingLevels) {
			MiteFenApplication.onLoggedIn();
		}

		notifyListener(request);
	}

	public void notifyListener(final AuthenticationRequest result) {
		// Analytics runs even when the listener is gone.
		result.sendAnalyticsEvent();
		AuthenticationActionListener actionListener = actionListenerWeakReference.get();
		if (actionListener != null) {
			actionListener.onRequestCompleted(result);
		}
	}

	public interface AuthenticationActionListener {
		void onRequestCompleted(final AuthenticationRequest result);
	}
}
