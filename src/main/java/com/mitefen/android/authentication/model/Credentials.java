package com.mitefen.android.authentication.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * What a user signs in or registers with: a username and/or an email address, and a password. The
 * OAuth sign-ins carry the outside account's id in the email slot and its token in the password
 * slot. Any of the three may be null.
 */
public class Credentials implements Parcelable {

	private final String username;
	private final String email;
	private final String password;

	public Credentials() {
		this(null, null, null);
	}

	public Credentials(String username, String email, String password) {
		this.username = username;
		this.email = email;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Names the account being signed in to in crash reports: the username, else the email, else
	 * nothing (a guest).
	 */
	public void setFirebaseUserId() {
		FirebaseCrashlytics.getInstance().setUserId(!TextUtils.isEmpty(username) ? username : (email != null ? email : ""));
	}

	/*
	Parcelable
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.username);
		dest.writeString(this.email);
		dest.writeString(this.password);
	}

	private Credentials(final Parcel in) {
		this.username = in.readString();
		this.email = in.readString();
		this.password = in.readString();
	}

	public static final Creator<Credentials> CREATOR = new Creator<Credentials>() {
		@Override
		public Credentials createFromParcel(final Parcel source) {
			return new Credentials(source);
		}

		@Override
		public Credentials[] newArray(final int size) {
			return new Credentials[size];
		}
	};

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final Credentials that = (Credentials) o;

		if (username != null ? !username.equals(that.username) : that.username != null) return false;
		if (email != null ? !email.equals(that.email) : that.email != null) return false;
		return password != null ? password.equals(that.password) : that.password == null;
	}

	@Override
	public int hashCode() {
		int result = username != null ? username.hashCode() : 0;
		result = 31 * result + (email != null ? email.hashCode() : 0);
		result = 31 * result + (password != null ? password.hashCode() : 0);
		return result;
	}
}
