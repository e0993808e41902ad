/*
 * Holds the page names and event category and action strings used for Google Analytics. It sends
 * page views through a GoogleAnalyticsTracker supplied by the caller. Before each page view,
 * custom variable slots 1 to 5 are set on the tracker: OS release, chef level, device model, app
 * name with version, and network type. The error overload URL-encodes an error message as a query
 * string, appends it to the page name and calls the plain track. Exceptions inside either track
 * are caught and logged, not thrown to callers.
 */
package com.mitefen.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class AnalyticsManager
{

	public static final String analyticsKey = "UA-XXXXXXX-X";

	// Page Tracking
	public static final String SIGNUP_VIEW = "Signup";
	public static final String LOGIN_VIEW = "Login";
	public static final String LOGIN_FAILED_VIEW = "Login/Failed";
	public static final String LOGIN_DECLINED_VIEW = "Login/Declined";
	public static final String LOGIN_SUCCESS_VIEW = "Login/Success";
	public static final String FACEBOOK_CONNECT_VIEW = "FacebookConnect";
	public static final String RESEND_PASSWORD_VIEW = "ResendPassword";

	public static final String UPSELL_VIEW = "Upsell";
	public static final String UPSELL_FAILED_VIEW = "Upsell/Failed";
	public static final String UPSELL_DECLINED_VIEW = "Upsell/Declined";
	public static final String UPSELL_SUCCESS_VIEW = "Upsell/Success";

	public static final String SEARCH_RESULTS_AD_VIEW = "SearchResultsAd";
	public static final String RECIPE_LIST_VIEW = "RecipeList";
	/**
	 * Composite names are built by concatenation, so this is "RecipeList/My-Recipes"; track later
	 * prefixes "/".
	 */
	public static final String RECIPE_LIST_VIEW_MY_RECIPES = RECIPE_LIST_VIEW + "/My-Recipes";
	public static final String RECIPE_LIST_VIEW_TRY_SOONS = RECIPE_LIST_VIEW + "/Try-Soons";
	public static final String RECIPE_LIST_VIEW_FAVORITES = RECIPE_LIST_VIEW + "/Favorites";
	
	public static final String RECIPE_VIEW = "Recipe";
	public static final String RECIPE_POST_VIEW = RECIPE_VIEW + "/Post";
	public static final String RECENT_RAVES_VIEW = "RecentRaves";

	public static final String RECIPE_NUTRITION_VIEW = RECIPE_VIEW + "/Nutrition";
	public static final String RANDOM_RECIPE_VIEW = RECIPE_VIEW + "/Random";
	public static final String GROCERY_LIST_VIEW = "GroceryList";
	public static final String MENU_LIST_VIEW = "MenuList";
	public static final String MENU_VIEW = "Menu";
	
	public static final String MENU_PLANNER_VIEW = "MenuPlanner";
	/**
	 * Written out in full rather than built from MENU_PLANNER_VIEW, but it starts with the same
	 * "MenuPlanner/" prefix.
	 */
	public static final String MENU_PLAN_UPSELL_VIEW = "MenuPlanner/MenuPlannerUpsell";
	public static final String MENU_PLAN_UPSELL_DECLINE_VIEW = MENU_PLAN_UPSELL_VIEW + "/Decline";
	public static final String MENU_PLAN_GL_UPSELL_VIEW = "MenuPlanner/GroceryListUpsell";
	public static final String MENU_PLAN_GL_UPSELL_DECLINE_VIEW = MENU_PLAN_GL_UPSELL_VIEW + "/Decline";
	public static final String MENU_PLAN_TOUR_VIEW = "MenuPlanner/Tour"; 
	public static final String MENU_PLAN_TOUR_DECLINE_VIEW = MENU_PLAN_TOUR_VIEW + "/Decline";
	
	public static final String MENU_SAVE_VIEW = "MenuSave";
	public static final String MESSAGE_VIEW = "Message";

	public static final String RECIPE_SCAN_VIEW = "RecipeScan";

	public static final String RECIPE_SEARCH_VIEW = "RecipeSearch";

	// Event Tracking
	public static final String SYSTEM_TRACKING_EVENT = "System";

	/**
	 * Action strings go with the *_TRACKING_EVENT category above them, for example System with
	 * Share.
	 */
	public static final String SYSTEM_SHARE_TRACKING_ACTION = "Share";
	public static final String SYSTEM_LOGOUT_TRACKING_ACTION = "Logout";

	public static final String GROCERY_LIST_TRACKING_EVENT = "GroceryList";
	public static final String GROCERY_LIST_VIEW_TRACKING_ACTION = "View";

	public static final String GROCERY_LIST_CLEAR_TRACKING_ACTION = "ClearChecked";
	public static final String GROCERY_LIST_REFRESH_TRACKING_ACTION = "Refresh";
	public static final String GROCERY_LIST_WIPE_TRACKING_ACTION = "Wipe";

	public static final String GROCERY_LIST_EMAIL_ACTION = "Email";

	public static final String RECIPE_TRACKING_EVENT = "Recipe";
	public static final String RECIPE_SEARCH_TRACKING_EVENT = "RecipeSearch";

	
	
	public static final String RECIPE_SEARCH_ACTION = "GenericSearch";
	public static final String RECIPE_SEARCH_TITLE_ACTION = "TitleSearch";
	public static final String RECIPE_SEARCH_KEYWORD_ACTION = "KeywordSearch";
	public static final String RECIPE_SEARCH_LEFTOVERS_ACTION = "LeftoversSearch";
	public static final String RECIPE_SEARCH_IDEAS_ACTION = "IdeasSearch";
	public static final String RECIPE_SEARCH_ADVANCED_ACTION = "AdvancedSearch";
	
	public static final String RECIPE_TWITTER_ACTION = "Twitter";
	public static final String RECIPE_FACEBOOK_ACTION = "Facebook";
	/**
	 * Several categories use the same action value "Email"; only the event category tells them
	 * apart.
	 */
	public static final String RECIPE_EMAIL_ACTION = "Email";

	public static final String RECIPE_SCAN_TRACKING_EVENT = "RecipeScan";
	public static final String RECIPE_SCAN_PHOTO_ACTION = "Photo";

	public static final String MENU_TRACKING_EVENT = "Menu";
	public static final String MENU_FACEBOOK_ACTION = "Facebook";
	public static final String MENU_EMAIL_ACTION = "Email";
	public static final String MENU_MESSAGE_ACTION = "Message";
	public static final String MENU_TWITTER_ACTION = "Twitter";
	public static final String MENU_PINTEREST_ACTION = "Pinterest";
	
	public static final String MENU_PLAN_TRACKING_EVENT = "MenuPlanner";
	public static final String MENU_PLAN_EMAIL_ACTION = "Email";
	
	public static final String RECIPE_PREPARE_ACTION = "Prepare";

	/**
	 * Same value as MESSAGE_VIEW, so placecard pages share the "Message" prefix.
	 */
	public static final String PLACECARD = "Message";
	/**
	 * These are String.format patterns where %010d pads an integer to ten digits:
	 * format(PLACECARD_UNFORMATTED, "Message", 42, "a", "b") gives "Message/0000000042/a/b", and
	 * the Click form adds "/Click".
	 */
	public static final String PLACECARD_CLICKED_UNFORMATTED = "%s/%010d/%s/%s/Click";
	public static final String PLACECARD_UNFORMATTED = "%s/%010d/%s/%s";

	/**
	 * Custom variables are set on the tracker before the view is recorded, so each page view
	 * carries the current values.
	 */
	public static void track(String pageName, GoogleAnalyticsTracker tracker, SharedPreferences preferences, Context context, String ipAddress)
	{
		try
		{
			// Create a page view
			GoogleAnalyticsTracker gaTracker = addCustomVariables(tracker, preferences, context,
					ipAddress);
			// A "/" is prepended, so callers pass page names without a leading slash.
			gaTracker.trackPageView("/" + pageName);
		}
		catch (Exception e)
		{
			// Any exception from setting variables or tracking ends here, so a tracking failure
			// never interrupts the caller.
			DebugLog.LOGE("Analytics error: ", e);
		}
	}
	
	public static void trackEvent(GoogleAnalyticsTracker tracker, String eventId, String actionId, SharedPreferences settings, Context context, String ipAddress)
	{
	}

	/**
	 * The given tracker is changed in place and returned as the same object; each call overwrites
	 * slots 1 to 5. ipAddress is passed on to Consts.getChefLevel.
	 */
	private static GoogleAnalyticsTracker addCustomVariables(GoogleAnalyticsTracker tracker, SharedPreferences preferences, 
			Context context, String ipAddress)
	{
		tracker.setCustomVar(1, "os", getOSString());
		tracker.setCustomVar(2, "chef_level", Consts.getChefLevel(preferences, context, ipAddress));
		// The "device" variable holds the model name, not the android or androidtablet value from
		// getDeviceString.
		tracker.setCustomVar(3, "device", getModelOrientation());
		tracker.setCustomVar(4, "app", getAppString(context));
		tracker.setCustomVar(5, "network", getNetworkString(context));
		return tracker;
	}

	public static String getOSString()
	{
		return "Android-" + Build.VERSION.RELEASE;
	}

	public static String getModelOrientation()
	{
		// Spaces become hyphens, so "Model X 2" is sent as "Model-X-2".
		String modelOrientation = Build.MODEL.replace(" ", "-");
		return modelOrientation;
	}

	public static String getDeviceString(Context context)
	{
		// Returns "androidtablet" when Utils.isTablet is true and "android" otherwise.
		boolean isTablet = Utils.isTablet(context);
		String device = isTablet ? "androidtablet" : "android";
		return device;
	}

	public static String getAppString(Context context)
	{
		// A client name C and version 1.2 give "C-1.2".
		String appVersion = Consts.getAppClientName() + "-" + Consts.getAppVersion(context);
		return appVersion;
	}

	public static String getNetworkString(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network, which stays "Unknown".
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		String network = "Unknown";
		if (netInfo == null)
		{
			network = "Unknown";
		}
		else if (netInfo.getTypeName().toLowerCase(Locale.US).equals("mobile"))
		{
			network = "WAN";
		}
		else if (netInfo.getTypeName().toLowerCase(Locale.US).equals("wifi"))
		{
			network = "WIFI";
		}

		// This check runs last and overrides every result above, so an offline device reports
		// "Unreachable" even when network info exists.
		if (Utils.isOffline(context)) {
			network = "Unreachable";
		}

		return network;
	}
	
	public static void track(String pageName, String error, GoogleAnalyticsTracker tracker, SharedPreferences preferences, Context context, String ipAddress)
	{
		try
		{
			// Create a page view
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("error", error));
			// Uses form encoding, so the error "no network" becomes "error=no+network", and the
			// page "Login/Failed" is tracked as "Login/Failed?error=no+network".
			String constructedPageName = URLEncodedUtils.format(params, "UTF-8");
			
			DebugLog.LOGI("tracking page " + pageName + " with error params: " + constructedPageName);
			// The plain track catches its own errors, so this catch only covers building and
			// encoding the query.
			track(pageName + "?" + constructedPageName, tracker, preferences, context, ipAddress);
		}
		catch (Exception e)
		{
			DebugLog.LOGE("Analytics error: ", e);
		}
	}

}
