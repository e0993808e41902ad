/*
 * Reads and writes the app's settings in one private SharedPreferences file, mapping the keys in
 * PreferenceKeys to fields of MiteFenPreferences. getPreferences builds a fresh object and fills
 * in a default for every missing key. savePreferences writes the fields back in one editor and
 * commits them synchronously. Updates follow a read-modify-save pattern, as incrementRunCounter
 * shows. clearPreferences wipes the file but first reads a fixed set of install, reminder and
 * notification-registration values, then writes them back in the same edit.
 */
package com.mitefen.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Manager class for application preferences.
 * Use this class to retrieve and persist preferences.
 */
public class PreferencesManager {
	
	/**
	 * Gets preferences from a Context and populates them
	 * into a MiteFenPreferences object
	 * @param context - the current application/activity/service context
	 * @return MiteFenPreferences populated object
	 */
	public MiteFenPreferences getPreferences(Context context) {

		// Opens the same PREF_FILE_NAME file in private mode and delegates, so both overloads
		// return identical data for the same app.
		SharedPreferences mPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		
		return getPreferences(mPreferences);
	}
	
	/**
	 * Gets preferences from a SharedPreferences and populates them
	 * into a MiteFenPreferences object
	 * @param mPrefs - SharedPreferences related a Context
	 * @return MiteFenPreferences populated object
	 */
	public MiteFenPreferences getPreferences(SharedPreferences mPrefs) {

		// Every field is read with a fallback used when its key is absent: false for booleans, 0
		// for numbers, and null or "" for strings as listed. enableSignupReminder and fontSize are
		// the exceptions.
		MiteFenPreferences prefs = new MiteFenPreferences();
		
		prefs.isPro = mPrefs.getBoolean(PreferenceKeys.IS_PRO, false);
		prefs.adFreeEnabled = mPrefs.getBoolean(PreferenceKeys.IS_AD_FREE_ENABLED, false);
		prefs.powerFeaturesEnabled = mPrefs.getBoolean(PreferenceKeys.IS_POWER_FEATURES_ENABLED, false);
		prefs.isMetric = mPrefs.getBoolean(PreferenceKeys.IS_METRIC, false);
		// testModeEnabled is read here, but savePreferences never writes TEST_MODE_TOGGLE, so
		// saving an object leaves the stored toggle as it was.
		prefs.testModeEnabled = mPrefs.getBoolean(PreferenceKeys.TEST_MODE_TOGGLE, false);
		prefs.username = mPrefs.getString(PreferenceKeys.USERNAME, null);
		prefs.password_secure = mPrefs.getString(PreferenceKeys.PASSWORD_SECURE, null);
		prefs.email = mPrefs.getString(PreferenceKeys.EMAIL, null);
		prefs.scanCredits = mPrefs.getInt(PreferenceKeys.SCAN_CREDITS, 0);
		prefs.userId = mPrefs.getInt(PreferenceKeys.USER_ID, 0);
		prefs.lastReviewReminder = mPrefs.getLong(PreferenceKeys.LAST_REVIEW_REMINDER, 0);
		prefs.firstReviewCheck = mPrefs.getLong(PreferenceKeys.FIRST_REVIEW_CHECK, 0);
		prefs.lastFacebookLikeReminder = mPrefs.getLong(PreferenceKeys.LAST_FACEBOOK_LIKE_REMINDER, 0);
		prefs.firstFacebookLikeCheck = mPrefs.getLong(PreferenceKeys.FIRST_FACEBOOK_LIKE_CHECK, 0);
		prefs.disableReminderDialog = mPrefs.getBoolean(PreferenceKeys.DISABLE_REVIEW_REMINDER, false);
		prefs.disableFacebookLikeReminderDialog = mPrefs.getBoolean(PreferenceKeys.DISABLE_FACEBOOK_LIKE_REMINDER, false);
		// Defaults to true, so on a fresh install, or after a save that never set it, the signup
		// reminder reads as enabled.
		prefs.enableSignupReminder = mPrefs.getBoolean(PreferenceKeys.ENABLE_SIGNUP_REMIDER, true);
		prefs.applicationRunCount = mPrefs.getInt(PreferenceKeys.APPLICATION_RUN_COUNT, 0);
		prefs.installDate = mPrefs.getLong(PreferenceKeys.APPLICATION_INSTALL_DATE, 0);
		// Font size is stored as a string, and "1.0" is returned when it has never been saved.
		prefs.fontSize = mPrefs.getString(PreferenceKeys.FONT_SIZE, "1.0");
		prefs.forceTabletLayout = mPrefs.getBoolean(PreferenceKeys.FORCE_TABLET_LAYOUT, false);
		prefs.disableShake = mPrefs.getBoolean(PreferenceKeys.DISABLE_SHAKE, false);
		prefs.disableMenuPannerHint = mPrefs.getBoolean(PreferenceKeys.DISABLE_MENU_PLANNER_HINT, false);
        prefs.isAcerPreload = mPrefs.getBoolean(PreferenceKeys.IS_ACER_PRELOAD, false);
		// Ad tags and the recipe-list strings below default to "" rather than null, so callers can
		// treat them as strings without a null check.
		prefs.adTags = mPrefs.getString(PreferenceKeys.AD_TAGS, "");
		
		prefs.favRecipes = mPrefs.getString(PreferenceKeys.FAV_RECIPES, "");
		prefs.trySoonRecipes = mPrefs.getString(PreferenceKeys.TRY_SOON_RECIPES, "");
        prefs.groceryListRecipes = mPrefs.getString(PreferenceKeys.GROCERY_LIST_RECIPES, "");
		// The counts default to 0 and are plain stored ints; nothing here recomputes them from the
		// recipe-list strings.
		prefs.favoritesCount = mPrefs.getInt(PreferenceKeys.FAV_COUNT, 0);
		prefs.trySoonCount = mPrefs.getInt(PreferenceKeys.TRY_SOON_COUNT, 0);
		prefs.addedCount = mPrefs.getInt(PreferenceKeys.ADDED_COUNT, 0);
		prefs.menusCount = mPrefs.getInt(PreferenceKeys.MENUS_COUNT, 0);
		
		// Each share kind is a pair of independent flags read as stored, so an invalid pair with
		// both flags true comes back unchanged; see the table on the keys.
		prefs.alwaysShareFavorite = mPrefs.getBoolean(PreferenceKeys.ALWAYS_SHARE_FAVORITE, false);
		prefs.neverShareFavorite = mPrefs.getBoolean(PreferenceKeys.NEVER_SHARE_FAVORITE, false);
		prefs.alwaysShareLove = mPrefs.getBoolean(PreferenceKeys.ALWAYS_SHARE_LOVE, false);
		prefs.neverShareLove = mPrefs.getBoolean(PreferenceKeys.NEVER_SHARE_LOVE, false);
		prefs.alwaysShareWant = mPrefs.getBoolean(PreferenceKeys.ALWAYS_SHARE_WANT, false);
		prefs.neverShareWant = mPrefs.getBoolean(PreferenceKeys.NEVER_SHARE_WANT, false);
		prefs.alwaysShareRecipesIveMade = mPrefs.getBoolean(PreferenceKeys.ALWAYS_SHARE_RECIPES_MADE, false);
		prefs.neverShareRecipesIveMade = mPrefs.getBoolean(PreferenceKeys.NEVER_SHARE_RECIPES_MADE, false);
		prefs.facebookID = mPrefs.getString(PreferenceKeys.FACEBOOK_ID, null);
		prefs.didLikeFacebookPage = mPrefs.getBoolean(PreferenceKeys.DID_LIKE_FACEBOOK_PAGE, false);
		prefs.gender = mPrefs.getString(PreferenceKeys.GENDER, null);
		prefs.birthday = mPrefs.getString(PreferenceKeys.BIRTHDAY, null);
		// The registration id defaults to null, while its time defaults to 0 and its app version
		// to "".
		prefs.gcmRegistrationId = mPrefs.getString(PreferenceKeys.GCM_REGISTRATION_ID, null);
		prefs.gcmRegistrationTime = mPrefs.getLong(PreferenceKeys.GCM_REGISTRATION_TIME, 0);

		prefs.gcmRegistrationAppVersion = mPrefs.getString(PreferenceKeys.GCM_REGISRATION_APP_VERSION, "");
		// DISABLE_NOTIFICATIONS is read here but not written by savePreferences; only
		// clearPreferences writes it back.
		prefs.disableNotifications = mPrefs.getBoolean(PreferenceKeys.DISABLE_NOTIFICATIONS, false);
        prefs.placecardCache = mPrefs.getString(PreferenceKeys.PLACECARD_CACHE, null);
        prefs.appVersion = mPrefs.getString(PreferenceKeys.APP_VERSION, "");
		return prefs;
	}
	
	/**
	 * Save preferences to supplied SharedPreferences in android
	 * @param mPrefs
	 */
	public void savePreferences(SharedPreferences mPrefs, MiteFenPreferences newPreferences) {

		// All puts go into one editor, so the whole object lands in the file together at commit.
		SharedPreferences.Editor editor = mPrefs.edit();
		// Do not use defaults here -PREFERENCES should have ALL values set already
		editor.putString(PreferenceKeys.USERNAME, newPreferences.username);
		// A null string field passed to putString removes that key, so a later getPreferences
		// returns the getter's default for it again.
		editor.putString(PreferenceKeys.EMAIL, newPreferences.email);
		editor.putString(PreferenceKeys.PASSWORD_SECURE, newPreferences.password_secure);
		editor.putBoolean(PreferenceKeys.IS_PRO, newPreferences.isPro);
		editor.putBoolean(PreferenceKeys.IS_AD_FREE_ENABLED, newPreferences.adFreeEnabled);
		editor.putBoolean(PreferenceKeys.IS_POWER_FEATURES_ENABLED, newPreferences.powerFeaturesEnabled);
		editor.putBoolean(PreferenceKeys.IS_METRIC, newPreferences.isMetric); 
		// getPreferences reads this key too, so saving an object it built keeps the stored
		// count.
		editor.putInt(PreferenceKeys.SCAN_CREDITS, newPreferences.scanCredits);
		editor.putInt(PreferenceKeys.USER_ID, newPreferences.userId);
		editor.putLong(PreferenceKeys.LAST_REVIEW_REMINDER, newPreferences.lastReviewReminder);
		editor.putLong(PreferenceKeys.FIRST_REVIEW_CHECK, newPreferences.firstReviewCheck);
		editor.putLong(PreferenceKeys.LAST_FACEBOOK_LIKE_REMINDER, newPreferences.lastFacebookLikeReminder);
		editor.putLong(PreferenceKeys.FIRST_FACEBOOK_LIKE_CHECK, newPreferences.firstFacebookLikeCheck);
		editor.putBoolean(PreferenceKeys.DISABLE_REVIEW_REMINDER, newPreferences.disableReminderDialog);
		editor.putBoolean(PreferenceKeys.DISABLE_FACEBOOK_LIKE_REMINDER, newPreferences.disableFacebookLikeReminderDialog);
		editor.putBoolean(PreferenceKeys.ENABLE_SIGNUP_REMIDER, newPreferences.enableSignupReminder);
		editor.putInt(PreferenceKeys.APPLICATION_RUN_COUNT, newPreferences.applicationRunCount);
		// An installDate of 0 is the "not yet recorded" marker that incrementRunCounter checks.
		editor.putLong(PreferenceKeys.APPLICATION_INSTALL_DATE, newPreferences.installDate);
		editor.putBoolean(PreferenceKeys.FORCE_TABLET_LAYOUT, newPreferences.forceTabletLayout);
		// fontSize must stay a parseable string in the same form as the "1.0" default read by
		// getPreferences.
		editor.putString(PreferenceKeys.FONT_SIZE, newPreferences.fontSize);
		editor.putBoolean(PreferenceKeys.DISABLE_SHAKE, newPreferences.disableShake);
		editor.putBoolean(PreferenceKeys.DISABLE_MENU_PLANNER_HINT, newPreferences.disableMenuPannerHint);
		editor.putBoolean(PreferenceKeys.IS_ACER_PRELOAD, newPreferences.isAcerPreload);
		editor.putString(PreferenceKeys.AD_TAGS, newPreferences.adTags);
		
		editor.putString(PreferenceKeys.FAV_RECIPES, newPreferences.favRecipes);
		editor.putString(PreferenceKeys.TRY_SOON_RECIPES, newPreferences.trySoonRecipes);
        editor.putString(PreferenceKeys.GROCERY_LIST_RECIPES, newPreferences.groceryListRecipes);
		editor.putInt(PreferenceKeys.FAV_COUNT, newPreferences.favoritesCount);
		editor.putInt(PreferenceKeys.TRY_SOON_COUNT, newPreferences.trySoonCount);
		editor.putInt(PreferenceKeys.ADDED_COUNT, newPreferences.addedCount);
		editor.putInt(PreferenceKeys.MENUS_COUNT, newPreferences.menusCount);
		
		editor.putBoolean(PreferenceKeys.ALWAYS_SHARE_FAVORITE, newPreferences.alwaysShareFavorite);
		editor.putBoolean(PreferenceKeys.NEVER_SHARE_FAVORITE, newPreferences.neverShareFavorite);
		editor.putBoolean(PreferenceKeys.ALWAYS_SHARE_LOVE, newPreferences.alwaysShareLove);
		editor.putBoolean(PreferenceKeys.NEVER_SHARE_LOVE, newPreferences.neverShareLove);
		editor.putBoolean(PreferenceKeys.ALWAYS_SHARE_WANT, newPreferences.alwaysShareWant);
		editor.putBoolean(PreferenceKeys.NEVER_SHARE_WANT, newPreferences.neverShareWant);
		editor.putBoolean(PreferenceKeys.ALWAYS_SHARE_RECIPES_MADE, newPreferences.alwaysShareRecipesIveMade);
		editor.putBoolean(PreferenceKeys.NEVER_SHARE_RECIPES_MADE, newPreferences.neverShareRecipesIveMade);
		editor.putString(PreferenceKeys.FACEBOOK_ID, newPreferences.facebookID);
		editor.putBoolean(PreferenceKeys.DID_LIKE_FACEBOOK_PAGE, newPreferences.didLikeFacebookPage);
		editor.putString(PreferenceKeys.GENDER, newPreferences.gender);
		editor.putString(PreferenceKeys.BIRTHDAY, newPreferences.birthday);
		editor.putString(PreferenceKeys.GCM_REGISTRATION_ID, newPreferences.gcmRegistrationId);
		editor.putLong(PreferenceKeys.GCM_REGISTRATION_TIME, newPreferences.gcmRegistrationTime);
		editor.putString(PreferenceKeys.GCM_REGISRATION_APP_VERSION, newPreferences.gcmRegistrationAppVersion);
        editor.putString(PreferenceKeys.PLACECARD_CACHE, newPreferences.placecardCache);
        editor.putString(PreferenceKeys.APP_VERSION, newPreferences.appVersion);

		// commit writes to storage synchronously on the calling thread before returning.
		editor.commit();
	}
	
	/**
	 * Save preferences to the SharedPreferences of the supplied context
	 * @param context
	 */
	public void savePreferences(Context context, MiteFenPreferences newPreferences) {
		// Uses the same file and mode as the Context overload of getPreferences, so a save through
		// either overload is seen by both readers.
		SharedPreferences mPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		
		savePreferences(mPreferences, newPreferences);
	}

	
	/**
	 * Clears MiteFen preferences but retains some settings
	 * @param mPrefs
	 */
	public static void clearPreferences(SharedPreferences mPrefs) {
		// Every retained value is captured before clear(), because the editor's clear discards
		// everything the file held.
		boolean lastReminderDialog = mPrefs.getBoolean(PreferenceKeys.DISABLE_REVIEW_REMINDER, false);
		boolean lastFacebookLikeReminderDialog = mPrefs.getBoolean(PreferenceKeys.DISABLE_FACEBOOK_LIKE_REMINDER, false);
		// The default here is false, unlike getPreferences; if the key is absent, clearing stores
		// false, and later reads return false instead of the true default.
		boolean lastSignupReminderDialog = mPrefs.getBoolean(PreferenceKeys.ENABLE_SIGNUP_REMIDER, false);
		boolean lastMenuPlannerHint = mPrefs.getBoolean(PreferenceKeys.DISABLE_MENU_PLANNER_HINT, false);
		int appRunCount = mPrefs.getInt(PreferenceKeys.APPLICATION_RUN_COUNT, 0);
		long installDate = mPrefs.getLong(PreferenceKeys.APPLICATION_INSTALL_DATE, 0);
        boolean isAcerPreload = mPrefs.getBoolean(PreferenceKeys.IS_ACER_PRELOAD, false);
		String gcmRegId = mPrefs.getString(PreferenceKeys.GCM_REGISTRATION_ID, null);
		// Held as a boxed Long and unboxed again when it is put back.
		Long registrationTime = mPrefs.getLong(PreferenceKeys.GCM_REGISTRATION_TIME, 0);
		String oldAppVersion = mPrefs.getString(PreferenceKeys.GCM_REGISRATION_APP_VERSION, "");
		boolean disableNotifications = mPrefs.getBoolean(PreferenceKeys.DISABLE_NOTIFICATIONS, false);
        String placecardCache = mPrefs.getString(PreferenceKeys.PLACECARD_CACHE, null);
		
		SharedPreferences.Editor editor = mPrefs.edit();
		// Android applies an editor's clear() before its puts at commit, so the values re-put
		// below survive. Everything else is removed, including identity, pro flags, recipe lists,
		// counts, share choices, font size and APP_VERSION, and falls back to getPreferences
		// defaults.
		editor.clear();
		// And re-add some values
		
		editor.putBoolean(PreferenceKeys.DISABLE_REVIEW_REMINDER, lastReminderDialog);
		editor.putBoolean(PreferenceKeys.DISABLE_FACEBOOK_LIKE_REMINDER, lastFacebookLikeReminderDialog);
		editor.putBoolean(PreferenceKeys.ENABLE_SIGNUP_REMIDER, lastSignupReminderDialog);
		editor.putBoolean(PreferenceKeys.DISABLE_MENU_PLANNER_HINT, lastMenuPlannerHint);
		editor.putInt(PreferenceKeys.APPLICATION_RUN_COUNT, appRunCount);
		editor.putLong(PreferenceKeys.APPLICATION_INSTALL_DATE, installDate);
        editor.putBoolean(PreferenceKeys.IS_ACER_PRELOAD, isAcerPreload);

		editor.putString(PreferenceKeys.GCM_REGISTRATION_ID, gcmRegId);
	    editor.putLong(PreferenceKeys.GCM_REGISTRATION_TIME, registrationTime);
	    editor.putString(PreferenceKeys.GCM_REGISRATION_APP_VERSION, oldAppVersion);
	    // The notification flag is retained here even though savePreferences never writes it.
	    editor.putBoolean(PreferenceKeys.DISABLE_NOTIFICATIONS, disableNotifications);
        editor.putString(PreferenceKeys.PLACECARD_CACHE, placecardCache);
		editor.commit();
	}
	
	/**
	 * Increments application run counter
	 */
	public static void incrementRunCounter(Activity activity) {
		// Reads the full object, changes two fields and writes every field back. E.g. on a first
		// run the count goes from 0 to 1 and installDate goes from 0 to the current time in
		// milliseconds since the epoch.
		SharedPreferences prefs = activity.getSharedPreferences(PreferencesManager.PREF_FILE_NAME, Context.MODE_PRIVATE);
		PreferencesManager pManager = new PreferencesManager();
		MiteFenPreferences mPrefs = pManager.getPreferences(prefs);
		mPrefs.applicationRunCount ++;
		// Only the first call sees 0, so the install date is set once and kept on later runs.
		if (mPrefs.installDate == 0) {
			mPrefs.installDate = new Date().getTime();
		}
		// Because savePreferences rewrites all mapped keys, any field changed elsewhere between
		// the read and this save is overwritten with the value read earlier.
		pManager.savePreferences(prefs, mPrefs);
	}
	
	
	
	///////////////
	// Constants //
	///////////////
	
	public static final String PREF_FILE_NAME = "bigovenpreferences";
	
	/**
	 * The string values are the names stored on disk, so changing one leaves data under the old
	 * name unread, while renaming a constant is harmless.
	 */
	public static class PreferenceKeys {
		public static final String IS_PRO = "isPro";
		public static final String IS_AD_FREE_ENABLED = "isAdFreeEnabled";
		public static final String IS_POWER_FEATURES_ENABLED = "isPowerFeaturesEnabled";
		public static final String IS_METRIC = "metric";
		public static final String TEST_MODE_TOGGLE = "test_mode_toggle";
		public static final String USERNAME = "user_name";
		public static final String PASSWORD_SECURE = "user_secure_pass";
		public static final String EMAIL = "user_email";
		public static final String SCAN_CREDITS = "scan_credits";
		public static final String USER_ID = "user_id";
		public static final String LAST_REVIEW_REMINDER = "last_review_reminder";
		public static final String FIRST_REVIEW_CHECK = "first_review_check";
		public static final String LAST_FACEBOOK_LIKE_REMINDER = "last_facebook_like_reminder";
		public static final String FIRST_FACEBOOK_LIKE_CHECK = "first_facebok_like_check";
		public static final String DISABLE_REVIEW_REMINDER = "disable_review_reminder";
		public static final String DISABLE_FACEBOOK_LIKE_REMINDER = "disable_facebook_like_reminder";
		public static final String ENABLE_SIGNUP_REMIDER = "enable_signup_reminder";
		public static final String APPLICATION_RUN_COUNT = "application_run_count";
		public static final String APPLICATION_INSTALL_DATE = "application_install_date";
		public static final String FORCE_TABLET_LAYOUT = "force_tablet_layout";
		public static final String FONT_SIZE = "font_size";
        public static final String IS_ACER_PRELOAD= "is_acer_preload";
		
		public static final String AD_TAGS = "ad_tags"; 
		
		public static final String FAV_RECIPES = "fav_recipes";
		public static final String TRY_SOON_RECIPES = "trysoon_recipes";
        public static final String GROCERY_LIST_RECIPES = "grocery_list_recipes";
		public static final String FAV_COUNT = "fav_count";
		public static final String TRY_SOON_COUNT = "try_soon_count";
		public static final String ADDED_COUNT = "added_count";
		public static final String MENUS_COUNT = "menus_count";

		/**
		 * Note about >>> SHARING preferences<<<
		 * 
		 * These have a weird state situation:
		 * For any particular type of share (add menu, add comment, etc) there are only 2 possible
		 * states but there are 3 combinations:
		 * 
		 * | always_share | never_share  | state
		 * ------------------------------------------------------
		 * | false		  | false		 | user hasn't set preferred behavior; they should be asked
		 * | true		  | false		 | always share(don't ask)
		 * | false		  | true		 | never share(don't ask)
		 * | true		  | true		 | invalid state
		 * 
		 *  Try best to ensure that both are never true!
		 */
		public static final String ALWAYS_SHARE_FAVORITE = "always_share_favorite";
		public static final String NEVER_SHARE_FAVORITE = "never_share_favorite";
		public static final String ALWAYS_SHARE_LOVE = "always_share_love";
		public static final String NEVER_SHARE_LOVE = "never_share_love";
		public static final String ALWAYS_SHARE_WANT = "always_share_want";
		public static final String NEVER_SHARE_WANT = "never_share_want";
		public static final String ALWAYS_SHARE_RECIPES_MADE = "always_share_recipes_made";
		public static final String NEVER_SHARE_RECIPES_MADE = "never_share_recipes_made";
		public static final String FACEBOOK_ID = "facebook_id";
		public static final String DID_LIKE_FACEBOOK_PAGE = "did_like_facebook_page";
		public static final String GENDER = "gender";
		public static final String BIRTHDAY = "birthday";
		
		/**
		 * The three registration values and the notification flag below are among those
		 * clearPreferences carries over.
		 */
		public static final String GCM_REGISTRATION_ID = "gcm_registration_id";
		public static final String GCM_REGISRATION_APP_VERSION = "gcm_registration_app_version";
		public static final String GCM_REGISTRATION_TIME = "gcm_registration_time";
		public static final String DISABLE_NOTIFICATIONS = "disable_notifications";
		
		public static final String DISABLE_SHAKE = "disable_shake";
		public static final String DISABLE_MENU_PLANNER_HINT = "disable_menu_planner_hint";
        public static final String PLACECARD_CACHE = "placecard_cache";
        /**
         * Unlike GCM_REGISRATION_APP_VERSION, this app-version key is not carried over by
         * clearPreferences.
         */
        public static final String APP_VERSION = "bo_app_version";
	}

}
