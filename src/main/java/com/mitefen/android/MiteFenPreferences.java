package com.mitefen.android;

/**
 * Plain holder of user settings, read and saved through PreferencesManager. Unset fields keep Java
 * defaults: null, false or 0.
 */
public class MiteFenPreferences {

	public String adTags;
	public boolean disableShake;
	public boolean disableReminderDialog;
	public String username;
	/**
	 * A non-null email is what BOActionBarActivity treats as logged in.
	 */
	public String email;
	public String password_secure;
	public String facebookID;
	public String birthday;
	public String gender;
	public String fontSize;
	public boolean forceTabletLayout;
	public String groceryListRecipes;
	public boolean isMetric;

	public boolean isPro;

	public int scanCredits;
	public int userId;

	/**
	 * When true, an incoming GCM message triggers unregistration instead of a notification.
	 */
	public boolean disableNotifications;
	public boolean disableMenuPannerHint;
	/**
	 * Set at startup when the preload file is found.
	 */
	public boolean isAcerPreload;

	// Used for checking if push notifications are still allowed
	public String gcmRegistrationId;
	public long gcmRegistrationTime;
	public String gcmRegistrationAppVersion;

	public String appVersion;

	// Additional settings for testing
	public boolean adFreeEnabled;
	public boolean powerFeaturesEnabled;
	public boolean testModeEnabled;

	// Review dialog
	public long firstReviewCheck;
	public long lastReviewReminder;
	public long installDate;
	public int addedCount; // The number of recipes added by the user
	public int favoritesCount;
	public int trySoonCount;
	public int menusCount;
	public String trySoonRecipes;
	public String favRecipes;
	public String placecardCache;
	public boolean enableSignupReminder; // The flag to enable/disable signup
											// reminders
	public int applicationRunCount; // How many times the app has been run

	// Social settings dialog prompts
	public boolean alwaysShareRecipesIveMade;
	public boolean alwaysShareFavorite;
	public boolean alwaysShareLove;
	public boolean alwaysShareWant;
	public boolean neverShareRecipesIveMade;
	public boolean neverShareFavorite;
	public boolean neverShareLove;
	public boolean neverShareWant;

	// Facebook settings dialog
	public boolean disableFacebookLikeReminderDialog;

	public long lastFacebookLikeReminder;

	public long firstFacebookLikeCheck;

	public boolean didLikeFacebookPage;

}
