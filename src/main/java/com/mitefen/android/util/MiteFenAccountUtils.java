/*
 * Decides whether the stored user may use a feature. It compares a required level of "guest",
 * "free" or "pro" against the login state and user level held in Preferences. Feature requirements
 * are read from remote config, where an empty value means open to everyone. It also reports the
 * device id and starts the sign-out flow.
 */
package com.mitefen.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.authentication.controller.AuthenticationActivity;
import com.mitefen.android.authentication.model.AuthenticationRequest;

import java.util.ArrayList;

public class MiteFenAccountUtils {

    /**
     * The switch is case-sensitive, and unknown values fall to the default and allow access.
     * Because isGuestUser requires a login, a logged-out user is not a guest and passes the "free"
     * check.
     */
    public static boolean isAuthorized(String userLevelRequired) {
        switch (userLevelRequired) {
            case "pro":
                return isProUser();
            case "free":
                return !isGuestUser();
            case "guest":
            default:
                return true;
        }
    }

    /**
     * Returns the strictest level required by any of the parameters. For example, values of guest,
     * free and guest yield "free", and the first "pro" returns at once.
     */
    public static String getMinimumAuthorizedLevelForFeatureAccess(ArrayList<String> remoteConfigParameterStrings) {
        String minimumAuthorizedLevel = "guest";
        for (String remoteConfigParameter : remoteConfigParameterStrings) {
            String authorizedLevelForConfigParameter = getAuthorizedLevelForFeatureAccess(remoteConfigParameter);
            switch (authorizedLevelForConfigParameter) {
                case "pro":
                    return "pro";
                case "free":
                    minimumAuthorizedLevel = "free";
            }
        }

        return minimumAuthorizedLevel;
    }

    /**
     * An unset or empty remote value is treated as "guest", so that feature needs no account.
     */
    public static String getAuthorizedLevelForFeatureAccess(String remoteConfigParameterString) {
        String authorizedLevel = MiteFenApplication.getRemoteConfig().getString(remoteConfigParameterString);
        if (TextUtils.isEmpty(authorizedLevel)) {
            authorizedLevel = "guest";
        }
        return authorizedLevel;
    }

    public static boolean isAuthorizedForFeatureAccess(String remoteConfigParameterString) {
        String authorizedLevel = MiteFenApplication.getRemoteConfig().getString(remoteConfigParameterString);
        // An empty remote value grants access without checking the user at all.
        return TextUtils.isEmpty(authorizedLevel) || isAuthorized(authorizedLevel);
    }

    public static boolean isLoggedIn() {
        return isLoggedInWithToken() || isLoggedInWithBasicAuth();
    }

    /**
     * Each login check needs a positive stored user id together with the matching non-empty
     * credential.
     */
    public static boolean isLoggedInWithBasicAuth() {
        return Preferences.INSTANCE.getUserId() > 0 && !TextUtils.isEmpty(Preferences.INSTANCE.getPassword());
    }

    public static boolean isLoggedInWithToken() {
        return Preferences.INSTANCE.getUserId() > 0 && !TextUtils.isEmpty(Preferences.INSTANCE.getAuthToken());
    }

    public static boolean isLoggedInWithFBAccessToken() {
        return Preferences.INSTANCE.getUserId() > 0 && !TextUtils.isEmpty(Preferences.INSTANCE.getFbAuthToken());
    }

    /**
     * These level checks compare case-insensitively against the stored level, and all of them
     * return false when nobody is logged in.
     */
    public static boolean isGuestUser() {
        return isLoggedIn() && "guest".equalsIgnoreCase(Preferences.INSTANCE.getUserLevel());
    }

    public static boolean isFreeUser() {
        return isLoggedIn() && "free".equalsIgnoreCase(Preferences.INSTANCE.getUserLevel());
    }

    public static boolean isProUser() {
        return isLoggedIn() && "pro".equalsIgnoreCase(Preferences.INSTANCE.getUserLevel());
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        return Settings.Secure.getString(MiteFenApplication.getINSTANCE().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void signOut(Context context) {
        Intent logoutIntent = new Intent(context, AuthenticationActivity.class);
        logoutIntent.putExtra("AuthenticationRequest", new AuthenticationRequest("Sign Out"));
        // NEW_TASK with CLEAR_TASK starts the authentication screen as the only activity in a
        // fresh task, so the back button cannot return to signed-in screens.
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(logoutIntent);
    }

    /**
     * Returns display labels in title case, unlike the lowercase codes used elsewhere; a
     * logged-out user or an unrecognized level yields "Guest".
     */
    public static String getUserLevel() {
        if (isProUser()) return "Pro";
        if (isFreeUser()) return "Free";
        return "Guest";
    }

    /**
     * Callbacks for the three outcomes of an access check, each receiving the level that was
     * required.
     */
    public interface AuthorizationListener {
        void onAuthorized(String requiredUserLevel);
        void onAccountRequired(String requiredUserLevel);
        void onProRequired(String requiredUserLevel);
    }
}
