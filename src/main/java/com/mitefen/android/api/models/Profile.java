/*
 * Account credentials for sign-up or login, optionally with Facebook identity and token.
 */
package com.mitefen.android.api.models;

public class Profile {
	public String username;
	public String email;
	public String password;
	public String facebookID;
	public String facebookPermissions;
	public String facebookOfflineAccessToken;

	/**
	 * Sets every field, including Facebook permissions and the offline access token.
	 */
	public Profile(String privUsername, String privEmail, String privPassword, String privFacebookId,
			String privFacebookPermissions, String privFacebookOfflineAccessToken) {
		username = privUsername;
		email = privEmail;
		password = privPassword;
		facebookID = privFacebookId;
		facebookPermissions = privFacebookPermissions;
		facebookOfflineAccessToken = privFacebookOfflineAccessToken;
	}

	/**
	 * Username, email and password only; the Facebook fields stay null.
	 */
	public Profile(String privUsername, String privEmail, String privPassword) {
		username = privUsername;
		email = privEmail;
		password = privPassword;
	}

	/**
	 * Takes email first and username last, unlike the other constructors; permissions and token
	 * stay null.
	 */
	public Profile(String privEmail, String privPassword, String privFacebookId, String privUsername) {
		email = privEmail;
		password = privPassword;
		facebookID = privFacebookId;
		username = privUsername;
	}
}
