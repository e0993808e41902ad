/*
 * Sends usage analytics through the EasyTracker library and builds the descriptive strings that go
 * with them. Every event and screen hit goes through trackEvent or trackScreen. Each of these
 * first calls addMetricsAndDimensions, which sets custom dimensions on the shared tracker so they
 * ride along with the hit sent next. The public event methods only build a category, action and
 * label (categories are often slash-joined paths such as "Recipe/<label>") and pass them on with a
 * value of 0. startActivity and stopActivity bracket an activity for the tracker, and the
 * remaining static helpers describe the OS, device, app build and network.
 */
package com.mitefen.android.analytics;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Locale;

public class AnalyticsManager {

	/**
	 * Each category constant supplies the first path segment of an event category.
	 * CATEGORY_FACEBOOK and CATEGORY_MESSAGE are also reused as action names by the recipe and
	 * menu sharing methods.
	 */
	private static final String CATEGORY_APNS = "APNS";
	private static final String CATEGORY_FACEBOOK = "Facebook";
	private static final String CATEGORY_FOLDERS = "Folders";
	private static final String CATEGORY_GROCERY_LIST = "GroceryList";
	private static final String CATEGORY_MENUS = "Menu";
	private static final String CATEGORY_MENU_PLANNER = "MenuPlanner";
	private static final String CATEGORY_MESSAGE ="Message";
	private static final String CATEGORY_NOTIFICATION = "Notification";
	private static final String CATEGORY_RECIPE = "Recipe";
	private static final String CATEGORY_RECIPE_SCAN = "ReceipeScan";
	private static final String CATEGORY_UPSELL = "Upsell";
	
	/**
	 * The result is "Android-" followed by an optional fixed marker segment when the preload flag
	 * in the stored preferences is set, then the OS release string. For example, release "4.4"
	 * without the flag gives "Android-4.4".
	 */
	public static String getOSString(Context context) {
		String OSString = "Android-";
		PreferencesManager pm = new PreferencesManager();

		MiteFenPreferences prefs = pm.getPreferences(context);
		if (prefs.isAcerPreload) {
			OSString += "ACER-";
		}
		OSString += Build.VERSION.RELEASE;
		return OSString;
	}
	
	public static String getDeviceModel() {
		// Spaces become hyphens so the model stays a single token inside the dotted Quantcast
		// labels, so "Model X 2" becomes "Model-X-2".
		return Build.MODEL.replace(" ", "-");
	}
	
	public static String getDeviceString(Context context) {
		// Utils.isTablet decides between the two fixed device strings.
		return Utils.isTablet(context) ? "androidtablet" : "android";
	}
	
	public static String getAppString(Context context) {
		// Joins the client name and app version with a hyphen, giving "<client>-<version>".
		return Consts.getAppClientName() + "-" + Consts.getAppVersion(context);
	}
	
	public static String getNetworkString(Context context) {
	    // Maps the active network's type name to "WAN" for mobile and "WIFI" for wifi, and to
	    // "Unknown" when there is no active network or the type is anything else.
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    String network;
	    
	    if (netInfo == null) {
	        network = "Unknown";
	    } else if (netInfo.getTypeName().toLowerCase(Locale.US).equals("mobile")) {
	        network = "WAN";
	    } else if (netInfo.getTypeName().toLowerCase(Locale.US).equals("wifi")) {
	        network = "WIFI";
	    } else{
	        network = "Unknown";
	    }
	    
	    // This check runs last and overrides every earlier result, so a mobile or wifi network
	    // still reports "Unreachable" whenever Utils.isOffline is true.
	    if(Utils.isOffline(context)){
	    	network = "Unreachable";
	    }
	    return network;
	}
	
	/**
	 * Values set with tracker.set stay on the tracker, so each send that follows carries dimension
	 * 1 (chef level), 2 (run count), 3 (days since install), 4 (ad shown) and 6 (network).
	 * Dimension 5 is not touched here.
	 */
	public static void addMetricsAndDimensions(Context context, EasyTracker tracker, String adLocation){
		// Add custom metrics
		PreferencesManager pm = new PreferencesManager();
		MiteFenPreferences prefs = pm.getPreferences(context);
		
		// chef level dimension
		tracker.set(Fields.customDimension(1), Consts.getChefLevel(context));
		
		// launch count
		tracker.set(Fields.customDimension(2), (prefs.applicationRunCount + ""));
		
		// days since install
		long dayInsMs = System.currentTimeMillis() - prefs.installDate;
		// Math.abs keeps the count non-negative if the clock is earlier than installDate. Each
		// integer division truncates, so 90,000,000 ms gives 90,000 s, then 1,500 min, then 25 h,
		// then 1 day.
		long dayInS = Math.abs(dayInsMs) / 1000;
		long dayInMin = dayInS / 60;
		long dayInHour = dayInMin / 60;
		long dayInDays = dayInHour / 24;
		tracker.set(Fields.customDimension(3), (dayInDays + ""));
		
		// ad shown
		String adShown = "False";
		// A null or empty adLocation reports "False" and any other text reports "True". Both
		// callers in this class pass null, so their hits report "False".
		if(adLocation != null && !adLocation.equals("")){
			adShown = "True";
		}
		tracker.set(Fields.customDimension(4), adShown);
		
		// network connection info (wan or wifi)
		tracker.set(Fields.customDimension(6), getNetworkString(context));
	}

	/**
	 * Generates a set of strings for analytics purposes:
	 * labels[0] = "user.{chef_level}"
	 * labels[1] = "device.android.{device_model}" with spaces replaced by "-"
	 * labels[2] = "source.{apk_market}.{app_version}"
	 */
	public static String[] getQuantcastLabels(Context c) {
		// For example, chef level "pro", model "Model X" and market "play" with version "2.1" give
		// "user.pro", "device.android.Model-X" and "source.play.2.1".
		String[] labels = {
				String.format("user.%s", Consts.getChefLevel(c)),
				String.format("device.android.%s", getDeviceModel()),
				String.format("source.%s.%s", Consts.getAppMarket(), Consts.getAppVersion(c))
		};
		return labels;
	}

	
	/**
	 * When EasyTracker.getInstance returns null, the start call is skipped and only a log line is
	 * written. stopActivity below handles the stop call the same way.
	 */
	public static void startActivity(Activity activity) {
		// Start tracking
    	EasyTracker easyTracker = EasyTracker.getInstance(activity);
		if (easyTracker == null) {
			DebugLog.LOGI("EasyTracker was not initialized in AnalyticsManager");
		} else {
			easyTracker.activityStart(activity);
		}
	}

	public static void stopActivity(Activity activity) {
		// Stop tracking
    	EasyTracker easyTracker = EasyTracker.getInstance(activity);
		if (easyTracker == null) {
			DebugLog.LOGI("EasyTracker was not initialized in AnalyticsManager");
		} else {
			easyTracker.activityStop(activity);
		}
	}
	
	/**
	 * Wrap the static analytics class to make sure we don't crash for some
	 * reason.
	 */
	private static void trackEvent(Context context, String category,
			String action, String label, Long value) {
		// Dimensions are refreshed on every event because they live on the shared tracker. Any
		// exception thrown while building or sending is logged and swallowed, so callers never see
		// an analytics failure.
		try {
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			if (easyTracker == null) {
				DebugLog.LOGI("EasyTracker was not initialized in AnalyticsManager");
			}
			addMetricsAndDimensions(context, easyTracker, null);
			easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());
			DebugLog.LOGD("BO Analytics event: " + category + " " + action + " " + label);
		} catch (Exception e) {
			DebugLog.LOGE("Exception occurred while sending analytics", e);
		}
	}

	public static void trackScreen(Context context, String name) {
		// The screen name is set on the tracker itself before the app-view hit is sent, so it
		// stays set for any later hit until another screen replaces it.
		try {
			EasyTracker easyTracker = EasyTracker.getInstance(context);
			if (easyTracker == null) {
				DebugLog.LOGI("EasyTracker was not initialized in AnalyticsManager");
			} 
			addMetricsAndDimensions(context, easyTracker, null);
			easyTracker.set(Fields.SCREEN_NAME, name);
			easyTracker.send(MapBuilder.createAppView().build());
		} catch (Exception e) {
			DebugLog.LOGE("Exception occurred while sending analytics", e);
		}
	}

	public static void recipeEmail(Context context, String label) {
		// Every recipe method builds its category as "Recipe/<label>" and differs only in the
		// action. For example, label "Pasta" sends category "Recipe/Pasta", action "Email", an
		// empty label and value 0.
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "Email", "", 0L);
	}

	public static void recipeFacebook(Context context, String label) {
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, CATEGORY_FACEBOOK, "", 0L);
	}
	
	public static void recipeTwitter(Context context, String label) {
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "Twitter", "", 0L);
	}
	
	public static void recipePinterest(Context context, String label) {
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "Pinterest", "", 0L);
	}
	
	public static void recipeGooglePlus(Context context, String label){
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "GooglePlus", "", 0L);
		
	}
	
	public static void recipePrint(Context context, String label) {
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "Print", "", 0L);
	}
	
	public static void recipeFavoriteAdded(Context context, String label) {
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "AddedFavorite", "", 0L);
	}
	
	public static void recipeFavoriteRemoved(Context context, String label) {
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "RemoveFavorite", "", 0L);
	}
	
	public static void recipeTrySoonAdded(Context context, String label) {
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "AddedTrySoon", "", 0L);
	}
	
	public static void recipeTrySoonRemoved(Context context, String label) {
		String category = CATEGORY_RECIPE + "/" + label;
		trackEvent(context, category, "RemoveTrySoon", "", 0L);	
	}

	public static void groceryListSync(Context context){
		// Grocery-list events use the bare category with no label segment, and the action alone
		// tells them apart.
		trackEvent(context, CATEGORY_GROCERY_LIST, "Sync", "", 0L);
	}
	
	public static void groceryListRefresh(Context context){
		trackEvent(context, CATEGORY_GROCERY_LIST, "Refresh", "", 0L);
	}
	
	public static void groceryListWipe(Context context){
		trackEvent(context,  CATEGORY_GROCERY_LIST, "Wipe", "", 0L);
	}
	
	public static void groceryListClearChecked(Context context){
		trackEvent(context,  CATEGORY_GROCERY_LIST, "ClearChecked", "", 0L);
	}
	
	public static void groceryListEmail(Context context){
		trackEvent(context,  CATEGORY_GROCERY_LIST, "Email", "", 0L);
	}
	
	
	public static void recipeScanPhoto(Context context){
		trackEvent(context, CATEGORY_RECIPE_SCAN, "Photo", "", 0L);
	}
	
	public static void facebookFailedSharer(Context context){
		// Facebook failure and session events put the sub-kind into the action as a path, such as
		// "Failed/Sharer", under the plain "Facebook" category.
		trackEvent(context, CATEGORY_FACEBOOK, "Failed/Sharer", "", 0L);
	}
	
	public static void facebookFailedProfile(Context context){
		trackEvent(context,  CATEGORY_FACEBOOK, "Failed/Profile", "", 0L);
	}
	
	public static void facebookFailedFriends(Context context){
		trackEvent(context,  CATEGORY_FACEBOOK, "Failed/Friends", "", 0L);
	}
	
	public static void facebookConnected(Context context){
		trackEvent(context, CATEGORY_FACEBOOK, "Connected", "", 0L);
	}
	
	public static void facebookPublish(Context context){
		trackEvent(context, CATEGORY_FACEBOOK, "Publish", "", 0L);
	}
	
	public static void facebookSessionSuccess(Context context){
		trackEvent(context, CATEGORY_FACEBOOK, "Session/Success", "", 0L);
	}
	
	public static void facebookSessionFailed(Context context){
		trackEvent(context, CATEGORY_FACEBOOK, "Session/Failed", "", 0L);
	}
	
	// Build the categories for the message events
	public static void messageImpression(Context c, String virtualPage) {
		// The event label is the virtual page after Utils.formatTrackingUrl, and it is the only
		// event label in this class that is not empty.
		trackEvent(c, CATEGORY_MESSAGE, "Impression", Utils.formatTrackingUrl(virtualPage), 0L);
	}
	
	public static void messageClick(Context c, String virtualPage) {
		trackEvent(c, CATEGORY_MESSAGE, "Click", Utils.formatTrackingUrl(virtualPage), 0L);
	}
	
	// Event tracking for notifications
	public static void notificationApns(Context c) {
		// Each notification method records its source kind as the action under the "Notification"
		// category.
		trackEvent(c, CATEGORY_NOTIFICATION, "APNS", "", 0L);
	}
	public static void notificationPlatform(Context c) {
		trackEvent(c, CATEGORY_NOTIFICATION, "Platform", "", 0L);
	}
	public static void notificationWeb(Context c) {
		trackEvent(c, CATEGORY_NOTIFICATION, "Web", "", 0L);
	}
	public static void notificationAd(Context c) {
		trackEvent(c, CATEGORY_NOTIFICATION, "Ad", "", 0L);
	}
	public static void notificationInternal(Context c) {
		trackEvent(c, CATEGORY_NOTIFICATION, "Internal", "", 0L);
	}
	public static void notificationUnknown(Context c) {
		trackEvent(c, CATEGORY_NOTIFICATION, "Unknown", "", 0L);
	}
	
	// Event tracking for APNS interactions
	public static void apnsRegistrationFailed(Context c) {
		trackEvent(c, CATEGORY_APNS, "Registration/Failed", "", 0L);
	}
	public static void apnsView(Context c) {
		trackEvent(c, CATEGORY_APNS, "View", "", 0L);
	}
	public static void apnsClick(Context c) {
		trackEvent(c, CATEGORY_APNS, "Click", "", 0L);
	}
	
	// Upsell events
	public static void upsellSuccess(Context c){
		trackEvent(c, CATEGORY_UPSELL, "Success", "", 0L);
	}
	
	public static void upsellFailed(Context c){
		trackEvent(c, CATEGORY_UPSELL, "Failed", "", 0L);
	}
	
	public static void upsellDeclined(Context c){
		trackEvent(c, CATEGORY_UPSELL, "Declined", "", 0L);
	}
	
	public static void menuEmail(Context context, String label){
		// Menu categories are "Menu/<label>", and the action names the sharing channel.
		String category = CATEGORY_MENUS + "/" + label;
		trackEvent(context, category, "Email", "", 0L);
	}
	
	public static void menuMessage(Context context, String label){
		String category = CATEGORY_MENUS + "/" + label;
		trackEvent(context, category, CATEGORY_MESSAGE, "", 0L);
	}
	
	public static void menuFacebook(Context context, String label){
		String category = CATEGORY_MENUS + "/" + label;
		trackEvent(context, category, CATEGORY_FACEBOOK, "", 0L);
	}
	
	public static void menuTwitter(Context context, String label){
		String category = CATEGORY_MENUS + "/" + label;
		trackEvent(context, category, "Twitter", "", 0L);
	}
	
	public static void menuPinterest(Context context, String label){
		String category = CATEGORY_MENUS + "/" + label;
		trackEvent(context, category, "Pinterest", "", 0L);
	}
	
	public static void foldersRecipeAdd(Context context, String label){
		// Recipe-in-folder events get a three-segment category such as "Folders/Recipe/Dinner".
		// foldersAdd uses the same "AddedFolder" action with "Folders/Dinner", so the middle
		// segment is what separates the two kinds of event.
		String category = CATEGORY_FOLDERS + "/" + "Recipe" + "/" + label;
		trackEvent(context, category, "AddedFolder", "", 0L);
	}
	
	public static void foldersRecipeRemove(Context context, String label){
		String category = CATEGORY_FOLDERS + "/" + "Recipe" + "/" + label;
		trackEvent(context, category, "RemoveFolder", "", 0L);
	}
	
	public static void foldersAdd(Context context, String label){
		String category = CATEGORY_FOLDERS + "/" + label;
		trackEvent(context, category, "AddedFolder", "", 0L);
	}
	
	public static void foldersRemove(Context context, String label){
		String category = CATEGORY_FOLDERS + "/" + label;
		trackEvent(context, category, "RemoveFolder", "", 0L);
	}
	
	public static void foldersRename(Context context, String label){
		String category = CATEGORY_FOLDERS + "/" + label;
		trackEvent(context, category, "EditedFolder", "", 0L);
	}
	
	public static void foldersList(Context context){
		// Folder lists are sent as screen views through trackScreen, not as events.
		trackScreen(context, "Folders");
	}
	
	public static void foldersRecipeList(Context context, String folderName){
		// Despite its name, this value becomes the screen name, so folder "Dinner" is recorded as
		// screen "Folders/Dinner".
		String action = CATEGORY_FOLDERS + "/" + folderName;
		trackScreen(context, action);
	}
}
