/*
 * Static helpers send events, screen views and user properties to Firebase Analytics through the
 * instance the application object holds. The trackEvent overloads fill in defaults (no label,
 * value 0, no new session) and funnel into the five-argument form, which builds the event bundle.
 * Share and achievement helpers build standard Firebase parameter bundles. A user-level change
 * also sets a property, flags a new session and forces a remote config refresh.
 */
package com.mitefen.android.analytics;

import android.os.Bundle;
import android.text.TextUtils;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.version.BuildUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Utility class to handle tracking various analytics for the app.
 */
public class Analytics {

  public static void trackEvent(String category, String action) {
    trackEvent(category, action, null);
  }

  public static void trackEvent(String category, String action, String label) {
    trackEvent(category, action, label, 0L);
  }

  public static void trackEvent(String category, String action, String label, Long value) {
    trackEvent(category, action, label, value, false);
  }

  /**
   * Category and label go in only when non-empty, and value only when above zero, so the default 0
   * from the shorter overloads is left out; the action becomes the event name. Example:
   * trackEvent("Auth", "Login", "", 5L) logs event Login with category=Auth and value="5" and no
   * label.
   */
  public static void trackEvent(String category, String action, String label, Long value, boolean newSession) {
    FirebaseAnalytics tracker = MiteFenApplication.getFirebaseAnalytics();
    Bundle bundle = new Bundle();
    if (!TextUtils.isEmpty(category)) {
      bundle.putString("category", category);
    }
    if (!TextUtils.isEmpty(label)) {
      bundle.putString("label", label);
    }
    if (value > 0) {
      bundle.putString("value", value.toString());
    }
    if (newSession) {
      // The flag is stored as the string "true", not as a boolean.
      bundle.putString("new_session", String.valueOf(true));
    }
    tracker.logEvent(action, bundle);
  }

  /**
   * Logs the standard SCREEN_VIEW event with the name in the SCREEN_NAME parameter.
   */
  public static void trackScreen(String screenName) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
    MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
  }

  /**
   * Updates the user level property and forces a remote config refresh.
   */
  public static void startNewAnalyticsSessionAfterUserLevelChange(String category, String action, String label, long value) {
    FirebaseAnalytics tracker = MiteFenApplication.getFirebaseAnalytics();
    // The new level is set as a user property first, then an event flagged as a new session is
    // logged, and the remote config refresh comes last.
    tracker.setUserProperty("user_level", Preferences.INSTANCE.getUserLevel());
    trackEvent(category, action, label, value, true);

    MiteFenApplication.forceRemoteConfigRefresh();
  }

  public static void setUserIdentifier(String userIdentifier) {
    MiteFenApplication.getFirebaseAnalytics().setUserId(userIdentifier);
  }

  public static void clearUserAnalyticsIdentifier() {
    // Passing null to setUserId clears the user ID Firebase attaches to later events.
    MiteFenApplication.getFirebaseAnalytics().setUserId(null);
  }

  public static void sendSessionDimensions() {
    // Both groups come from BuildUtils and are sent as user properties, not event parameters.
    MiteFenApplication.getFirebaseAnalytics().setUserProperty("session_group", BuildUtils.getSessionGroup());
    MiteFenApplication.getFirebaseAnalytics().setUserProperty("install_group", BuildUtils.getInstallationGroup());
  }

  public static void sendUserDimensions() {
    // The account type here comes from MiteFenAccountUtils, while the user_level property above
    // comes from Preferences.
    MiteFenApplication.getFirebaseAnalytics().setUserProperty("account_type", MiteFenAccountUtils.getUserLevel());
  }

  /**
   * Shared by both logShare overloads, which add to the returned bundle before logging.
   */
  public static Bundle getContentBundle(String contentType, String itemId) {
    Bundle shareParams = new Bundle();
    shareParams.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
    shareParams.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
    return shareParams;
  }

  public static void logShare(String contentType, String itemId, String method) {
    Bundle shareParams = getContentBundle(contentType, itemId);
    // The share method goes in the ITEM_NAME parameter.
    shareParams.putString(FirebaseAnalytics.Param.ITEM_NAME, method);
    MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, shareParams);
  }

  public static void logShare(String contentType, String itemId) {
    Bundle shareParams = getContentBundle(contentType, itemId);
    MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SHARE, shareParams);
  }

  public static void logAchievement(String achievementId) {
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
    MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
  }

  /**
   * The ID is written into the caller's bundle, so the passed Bundle is changed and must not be
   * null.
   */
  public static void logAchievement(String achievementId, Bundle params) {
    params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
    MiteFenApplication.getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
  }
}
