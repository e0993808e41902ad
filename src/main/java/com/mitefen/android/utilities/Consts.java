package com.mitefen.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.mitefen.android.PreferencesManager;

/**
 * The older generation's constants: the client name and version sent with each request, the
 * signed-in user's id and level (from the older preferences file), the device kind, and the flags
 * that keep a camera or gallery pick from starting twice.
 */
public final class Consts {

	/** The client name the API knows this app by (the same as the current requests send). */
	private static final String APP_CLIENT_NAME = "BO-Goog";

	/** The store this build is for. */
	private static final String APP_MARKET = "google";

	/** The version sent when the package manager gives none. */
	private static final String DEFAULT_APP_VERSION = "6.2.31";

	/** Set while the camera activity is running for a photo, so that a second tap starts no other. */
	public static boolean cameraIntentStarted = false;

	/** Set while the gallery is open for a photo pick, so that a second tap opens no other. */
	public static boolean browsePictureStarted = false;

	private Consts() {
	}

	public static String getAppClientName() {
		return APP_CLIENT_NAME;
	}

	public static String getAppMarket() {
		return APP_MARKET;
	}

	/** The app's version name, as the package manager gives it. */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null && info.versionName.length() > 0) {
				return info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			DebugLog.LOGE("Package not found", e);
		}
		return DEFAULT_APP_VERSION;
	}

	/** The signed-in user's id held in the older preferences, or 0 when signed out. */
	public static int getClientId(SharedPreferences preferences) {
		return preferences.getInt(PreferencesManager.PreferenceKeys.USER_ID, 0);
	}

	public static String getChefLevel(Context context) {
		return getChefLevel(context.getSharedPreferences(PreferencesManager.PREF_FILE_NAME, Context.MODE_PRIVATE),
				context, null);
	}

	/**
	 * The user's level for analytics and ad targeting: "pro" for a Pro user, "free" for a signed-in
	 * user, "guest" otherwise. The place it is asked from (an ad location, an address) does not
	 * change it.
	 */
	public static String getChefLevel(SharedPreferences preferences, Context context, String where) {
		if (preferences.getBoolean(PreferencesManager.PreferenceKeys.IS_PRO, false)) {
			return "pro";
		}
		if (preferences.getString(PreferencesManager.PreferenceKeys.USERNAME, null) != null) {
			return "free";
		}
		return "guest";
	}

	/** True on a Barnes &amp; Noble Nook, whose dialogs are laid out for its screen. */
	public static boolean isNook() {
		return "BarnesAndNoble".equalsIgnoreCase(Build.MANUFACTURER) || "nook".equalsIgnoreCase(Build.BRAND);
	}
}
