/*
 * Handles a successful authentication response like its parent but does not persist the profile.
 * It checks for a token, sets code and isNewUser, resets the network auth headers and records the
 * analytics user id. It sends no profile broadcast and makes no onLoggedIn call, while failures
 * still go through the inherited onErrorResponse.
 */
package com.mitefen.android.authentication.model;

import android.text.TextUtils;

import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.User;

import java.net.HttpURLConnection;

import org.joda.time.DateTime;

import timber.log.Timber;

class AuthenticationResponseExcludeSaveUserListener extends AuthenticationResponseListener {

	/**
	 * Holds the same request object as the inherited field.
	 */
	public final AuthenticationRequest request;

	public AuthenticationResponseExcludeSaveUserListener(final AuthenticationRequest request, final AuthenticationActionListener listener) {
		super(request, listener);
		this.request = request;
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

		request.isNewUser = (user.joinDate != null && user.joinDate.isAfter(DateTime.now().minusMinutes(3)));

		// Reset the auth headers
		VolleyUtils.resetAuthenticationHeader();
		VolleyUtils.resetMiteFenHeaders();

		Analytics.setUserIdentifier(String.valueOf(user.getUserId()));
		
		notifyListener(request);
	}
}
