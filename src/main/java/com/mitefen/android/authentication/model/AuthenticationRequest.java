/*
 * Carries one authentication attempt: the action string, the credentials, an HTTP-style result
 * code and the user-facing message derived from them. Response listeners set code, isNewUser and
 * sometimes message. getMessage then maps the code to a string resource, using the action to
 * choose the success and generic-failure texts. The same action string picks the analytics label,
 * and sendAnalyticsEvent logs a Firebase sign-up or login only for code 200. The object can be
 * written to and read from a Parcel.
 */
package com.mitefen.android.authentication.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.HttpURLConnection;

public class AuthenticationRequest implements Parcelable {

	public final Credentials credentials;
	public final String action;
	/**
	 * Set by the response listeners; it chooses thanks versus welcome text and sign-up versus
	 * login analytics.
	 */
	public boolean isNewUser;

	public String message;
	/**
	 * Result code in HttpURLConnection terms; it stays 0 until set, and getMessage maps 0 to no
	 * message.
	 */
	public int code;
	/**
	 * Raw server message captured on a 403 sign-in; writeToParcel does not include it.
	 */
	public String apiMessage;

	/**
	 * Presets code so getMessage can resolve text for it without a listener having set it.
	 */
	public AuthenticationRequest(String action, int errorExtra) {
		this.action = action;
		this.credentials = new Credentials();
		this.code = errorExtra;
	}

	public AuthenticationRequest(String action) {
		this.action = action;
		this.credentials = new Credentials();
	}

	public AuthenticationRequest(String action, Credentials credentials) {
		this.action = action;
		this.credentials = credentials;
	}

	/**
	 * Resolves lazily and caches the result in message, so once set (here or via setMessage) later
	 * calls return it unchanged even if code changes. Codes with no case, such as 403 or the
	 * initial 0, return whatever setMessage stored, possibly null.
	 */
	public String getMessage() {

		if (message == null) {
			switch (code) {
				case HttpURLConnection.HTTP_OK:
					message = getSuccessMessage();
					break;
				case HttpURLConnection.HTTP_UNAUTHORIZED:
					// 401 = invalid credentials
				{
					// Example: code 401 with an empty email picks
					// invalid_username_credentials_error, while any non-empty email picks the
					// email variant.
					message = MiteFenApplication.getINSTANCE().getString(
									!TextUtils.isEmpty(credentials.getEmail())
											? R.string.invalid_email_credentials_error
											: R.string.invalid_username_credentials_error);
					break;
				}
				case HttpURLConnection.HTTP_CONFLICT:
					// 409 = user already exists at registration
					message = MiteFenApplication.getINSTANCE().getString(R.string.registration_email_in_use_error);
					break;
				case HttpURLConnection.HTTP_CLIENT_TIMEOUT: // 408 is a timeout
					message = MiteFenApplication.getINSTANCE().getString(R.string.network_connectivity_error);
					break;
				case HttpURLConnection.HTTP_NOT_FOUND:
					// 404 = reset password: no matching email found
					message = MiteFenApplication.getINSTANCE().getString(R.string.password_reset_no_matching_email_found);
					break;
				case HttpURLConnection.HTTP_GONE: // 410 = username already taken
					message = MiteFenApplication.getINSTANCE().getString(R.string.username_already_taken);
					break;
				case HttpURLConnection.HTTP_INTERNAL_ERROR: // 500
				case HttpURLConnection.HTTP_BAD_REQUEST: // 400
					message = getMessageForUnknownError();
					break;
				default:
					break;
			}
		}

		return message;
	}

	/**
	 * action must be non-null, since switching on a null String throws NullPointerException. Cases
	 * that break out get ", username!" appended when a username is present: login_welcome text W
	 * with username sam gives "W, sam!". The three early returns skip that suffix.
	 */
	public final String getSuccessMessage() {
		String result;
		switch (action) {
			case "MiteFen Sign In":
				result = MiteFenApplication.getINSTANCE().getString(R.string.login_welcome);
				break;
			case "Register MiteFen User":
				result = MiteFenApplication.getINSTANCE().getString(R.string.registration_thanks);
				break;
			case "Register Guest Account":
				result = MiteFenApplication.getINSTANCE().getString(R.string.registration_thanks);
				break;
			case "Register Facebook User":
			case "Register Google User":
				// Social registration shows the thanks text only when the listener judged the
				// account new, and the welcome text otherwise.
				result = isNewUser
						? MiteFenApplication.getINSTANCE().getString(R.string.registration_thanks)
						: MiteFenApplication.getINSTANCE().getString(R.string.login_welcome);
				break;
			case "Reset Password":
				// returned without the username
				return MiteFenApplication.getINSTANCE().getString(R.string.password_reset_success);
			case "Sign Out":
				return MiteFenApplication.getINSTANCE().getString(R.string.signout_confirmation);
			case "Sign In As Guest":
				return MiteFenApplication.getINSTANCE().getString(R.string.guest_thanks);
			default:
				result = "";
				break;
		}

		if (!TextUtils.isEmpty(credentials.getUsername())) {
			result = String.format("%s, %s!", result, credentials.getUsername());
		}

		return result;
	}

	/**
	 * getMessage uses this for codes 400 and 500; unknown actions fall back to the generic
	 * api_failed_error.
	 */
	public final String getMessageForUnknownError() {
		String result;
		switch (action) {
			case "Register MiteFen User":
				result = MiteFenApplication.getINSTANCE().getString(R.string.mitefen_registration_failed);
				break;
			case "MiteFen Sign In":
				result = MiteFenApplication.getINSTANCE().getString(R.string.mitefen_signin_failed);
				break;
			case "Register Facebook User":
				result = MiteFenApplication.getINSTANCE().getString(R.string.facebook_registration_failed);
				break;
			case "Register Google User":
				result = MiteFenApplication.getINSTANCE().getString(R.string.google_plus_registration_failed);
				break;
			case "Register Guest Account":
				result = MiteFenApplication.getINSTANCE().getString(R.string.api_failed_error);
				break;
			case "Sign In As Guest":
				result = MiteFenApplication.getINSTANCE().getString(R.string.mitefen_guest_registration_failed);
				break;
			case "Reset Password":
				result = MiteFenApplication.getINSTANCE().getString(R.string.password_reset_failed);
				break;
			case "Sign Out":
				result = MiteFenApplication.getINSTANCE().getString(R.string.error_signing_out);
				break;
			default:
				result = MiteFenApplication.getINSTANCE().getString(R.string.api_failed_error);
				break;
		}

		return result;
	}

	/**
	 * Returns null for Reset Password, Sign Out and unknown actions, which makes
	 * sendAnalyticsEvent skip logging.
	 */
	public final String getAnalyticsMethod() {
		String result;
		switch (action) {
			case "Register Facebook User":
				result = "Facebook";
				break;
			case "Register Google User":
				result = "Google";
				break;
			case "Register Guest Account":
				// The label depends on the user level at call time; level X gives "GuestToX".
				result = "GuestTo" + MiteFenAccountUtils.getUserLevel();
				break;
			case "Sign In As Guest":
				result = "Guest";
				break;
			case "MiteFen Sign In":
			case "Register MiteFen User":
				result = "MiteFen";
				break;
			default:
				result = null;
				break;
		}

		return result;
	}

	/**
	 * Logs only successful requests that have a label. New users log SIGN_UP with Firebase's
	 * METHOD parameter, and others log LOGIN under the key log_in_method.
	 */
	public void sendAnalyticsEvent() {

		if (code != HttpURLConnection.HTTP_OK) {
			return;
		}

		if (TextUtils.isEmpty(getAnalyticsMethod())) {
			return;
		}


		if (this.isNewUser) {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.METHOD, getAnalyticsMethod());
			MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
		}
		else {
			Bundle bundle = new Bundle();
			bundle.putString("log_in_method", getAnalyticsMethod());
			MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
		}

	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setApiMessage(String message) {
		this.apiMessage = message;
	}

	public String getApiMessage() {
		return this.apiMessage;
	}

	/*
	Parcelable
	 */
	@SuppressWarnings("WeakerAccess")
	@Override
	public int describeContents() {
		return 0;
	}

	@SuppressWarnings("WeakerAccess")
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Write order must match the read order in the private Parcel constructor; apiMessage is
		// not written, so it is null after unparcelling.
		dest.writeParcelable(this.credentials, flags);
		dest.writeString(this.message);
		dest.writeString(this.action);
		dest.writeInt(this.code);
		dest.writeByte(this.isNewUser ? (byte) 1 : (byte) 0);
	}

	private AuthenticationRequest(final Parcel in) {
		this.credentials = in.readParcelable(Credentials.class.getClassLoader());
		this.message = in.readString();
		this.action = in.readString();
		this.code = in.readInt();
		// Byte 1 means true, matching writeToParcel.
		this.isNewUser = in.readByte() != 0;
	}

	@SuppressWarnings("unused")
	public static final Creator<AuthenticationRequest> CREATOR = new Creator<AuthenticationRequest>() {
		@Override
		public AuthenticationRequest createFromParcel(final Parcel source) {
			return new AuthenticationRequest(source);
		}

		@Override
		public AuthenticationRequest[] newArray(final int size) {
			return new AuthenticationRequest[size];
		}
	};

	@SuppressWarnings("SimplifiableIfStatement")
	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final AuthenticationRequest that = (AuthenticationRequest) o;

		// isNewUser and apiMessage are ignored here, as in hashCode, so equals and hashCode stay
		// consistent.
		if (this.code != that.code) return false;
		if (this.credentials != null ? !this.credentials.equals(that.credentials) : that.credentials != null)
			return false;
		if (this.message != null ? !this.message.equals(that.message) : that.message != null) return false;
		return this.action.equals(that.action);
	}

	@Override
	public int hashCode() {
		int result = this.credentials != null ? this.credentials.hashCode() : 0;
		result = 31 * result + (this.message != null ? this.message.hashCode() : 0);
		result = 31 * result + this.action.hashCode();
		result = 31 * result + this.code;
		return result;
	}
}
