/*
 * Prepares Google Mobile Ads (DFP) requests. getAdUnitId and getAdSize choose the ad unit path and
 * banner size from test mode, device class and orientation. getTargetingParameters collects user,
 * recipe, search and install details into a Bundle of string values. Ad tags seen on recipes are
 * kept in the app preferences with a timestamp and expire after five days, so a targeting call
 * whose recipe has ad tags both reads and rewrites that stored list. All methods are static, and
 * the only fields are constants.
 */
package com.mitefen.android.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mitefen.android.MiteFenApplication;
import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.R;
import com.mitefen.android.api.RecipeSearchParameters;
import com.mitefen.android.api.models.RecipeExtended;
import com.google.android.gms.ads.AdSize;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DFPHelper {

	// DFP strings for main MiteFen account
	public static final String DFP_ID = "/YOUR_DFP_NETWORK_ID/";
	/**
	 * A unit id is DFP_ID followed by one of these four prefixes and a slot path. The test_
	 * variants are chosen when test mode is on.
	 */
	public static final String DFP_PHONE_PREFIX = "app_adr_phone";
	public static final String DFP_TAB_PREFIX = "app_adr_tab";
	public static final String DFP_TEST_PHONE_PREFIX = "test_app_adr_phone";
	public static final String DFP_TEST_TAB_PREFIX = "test_app_adr_tab";
	
	// 320x50 slots on phones
	
	public static final String DFP_PHONE_SEARCH_BANNER = "/search_banner";
    public static final String DFP_PHONE_RECIPE_BANNER = "/recipe_banner";
    public static final String DFP_PHONE_MENU_PLANNER_BANNER = "/menu_planner_banner";
    public static final String DFP_PHONE_GROC_LIST_BANNER = "/grocery_list_banner";
    public static final String DFP_PHONE_LEFTOVERS_BANNER = "/leftovers_banner";
    public static final String DFP_PHONE_DISPLAY_BANNER = "/display_banner";
    
    // Slots on tabs
	
	public final static String DFP_TAB_SEARCH_LEADERBOARD = "/search_banner";
	/**
	 * This slot and the search slot above use the same strings as the phone slots, so on a 7-inch
	 * tablet each maps to that same path under the phone prefix.
	 */
	public final static String DFP_TAB_RECIPE_LEADERBOARD = "/recipe_banner";
	public final static String DFP_TAB_MENUPLANNER_LEADERBOARD = "/menu_planner_leaderboard";
	public final static String DFP_TAB_GROC_LIST_LEADERBOARD = "/grocery_list_leaderboard";
	public final static String DFP_TAB_LEFTOVERS_LEADERBOARD = "/leftovers_leaderboard";
	public final static String DFP_TAB_DISPLAY_LEADERBOARD = "/display_leaderboard";
	public final static String DFP_TAB_DISPLAY_MREC = "/display_mrec";
	
	// Slots for small logos
	
	public final static String DFP_TAB_MENUPLANNER_LOGO = "/menu_planner_logo";
	public final static String DFP_TAB_GROC_LIST_LOGO = "/grocery_list_logo"; 
	public final static String DFP_TAB_LEFTOVERS_LOGO = "/leftovers_logo";
	
	// Used to fetch ad units from DFP based on the target resolution/categories/etc

	public static Bundle getTargetingParameters(Activity context, RecipeExtended recipe, RecipeSearchParameters params, MiteFenPreferences prefs) {
		// Passes a null menuCollection, so any collection key comes only from the recipe.
		return getTargetingParameters(context, recipe, params, prefs, null);
	}
	
	/**
	 * Chooses the prefix by test mode and device, then chooses the slot. Phones and 10-inch
	 * tablets keep targetId as given. 7-inch tablets map the six leaderboard ids to the matching
	 * phone banner under the phone prefix and keep tablet naming for any other id. For example,
	 * outside test mode a 7-inch tablet asking for DFP_TAB_MENUPLANNER_LEADERBOARD gets DFP_ID +
	 * "app_adr_phone" + "/menu_planner_banner".
	 */
	public static String getAdUnitId(Context context, Activity activity, String targetId) {
		if (Utils.isTestModeEnabled(context)) {
			if (Utils.isTablet(context)) {
				if (Utils.is7inchTablet(context, activity)) {
					if (targetId.equals(DFP_TAB_DISPLAY_LEADERBOARD)) {
						return DFP_ID + DFP_TEST_PHONE_PREFIX + DFP_PHONE_DISPLAY_BANNER;
					}
					else if (targetId.equals(DFP_TAB_SEARCH_LEADERBOARD)) {
						return DFP_ID + DFP_TEST_PHONE_PREFIX + DFP_PHONE_SEARCH_BANNER;
					}
					else if (targetId.equals(DFP_TAB_RECIPE_LEADERBOARD)) {
						return DFP_ID + DFP_TEST_PHONE_PREFIX + DFP_PHONE_RECIPE_BANNER;
					}
					else if (targetId.equals(DFP_TAB_MENUPLANNER_LEADERBOARD)) {
						return DFP_ID + DFP_TEST_PHONE_PREFIX + DFP_PHONE_MENU_PLANNER_BANNER;
					}
					else if (targetId.equals(DFP_TAB_GROC_LIST_LEADERBOARD)) {
						return DFP_ID + DFP_TEST_PHONE_PREFIX + DFP_PHONE_GROC_LIST_BANNER;
					}
					else if (targetId.equals(DFP_TAB_LEFTOVERS_LEADERBOARD)) {
						return DFP_ID + DFP_TEST_PHONE_PREFIX + DFP_PHONE_LEFTOVERS_BANNER;
					}
					else return DFP_ID + DFP_TEST_TAB_PREFIX + targetId;
				}
				else { // 10-inch tabs
					return DFP_ID + DFP_TEST_TAB_PREFIX + targetId;
				}
			}
			else {
				return DFP_ID + DFP_TEST_PHONE_PREFIX + targetId;
			}
		}
		else {
			if (Utils.isTablet(context)) {
				if (Utils.is7inchTablet(context, activity)) {
					if (targetId.equals(DFP_TAB_DISPLAY_LEADERBOARD)) {
						return DFP_ID + DFP_PHONE_PREFIX + DFP_PHONE_DISPLAY_BANNER;
					}
					else if (targetId.equals(DFP_TAB_SEARCH_LEADERBOARD)) {
						return DFP_ID + DFP_PHONE_PREFIX + DFP_PHONE_SEARCH_BANNER;
					}
					else if (targetId.equals(DFP_TAB_RECIPE_LEADERBOARD)) {
						return DFP_ID + DFP_PHONE_PREFIX + DFP_PHONE_RECIPE_BANNER;
					}
					else if (targetId.equals(DFP_TAB_MENUPLANNER_LEADERBOARD)) {
						return DFP_ID + DFP_PHONE_PREFIX + DFP_PHONE_MENU_PLANNER_BANNER;
					}
					else if (targetId.equals(DFP_TAB_GROC_LIST_LEADERBOARD)) {
						return DFP_ID + DFP_PHONE_PREFIX + DFP_PHONE_GROC_LIST_BANNER;
					}
					else if (targetId.equals(DFP_TAB_LEFTOVERS_LEADERBOARD)) {
						return DFP_ID + DFP_PHONE_PREFIX + DFP_PHONE_LEFTOVERS_BANNER;
					}
					else return DFP_ID + DFP_TAB_PREFIX + targetId;
				}
				else { // 10-inch tabs
					return DFP_ID + DFP_TAB_PREFIX + targetId;
				}

			}
			else {
				return DFP_ID + DFP_PHONE_PREFIX + targetId;
			}	
		}
	}
	
	/**
	 * Phones, and 7-inch tablets held in portrait, get a 320x50 banner. 7-inch tablets in
	 * landscape and all larger tablets get the 728x90 leaderboard.
	 */
	public static AdSize getAdSize(Context context, Activity activity) {
		if (Utils.isTablet(context)) {
			if (Utils.is7inchTablet(context, activity)) {
				int orientation = context.getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					return new AdSize(320, 50); // Mobile banner
				}
				else {
					return AdSize.LEADERBOARD; // Tablet banner - 728x90
				}
			}
			else {
				return AdSize.LEADERBOARD; // 728x90
			}
		}
		else {
			return new AdSize(320, 50);
		}
	}
	
	/**
	 * Each optional input that is null or empty just leaves its keys out of the bundle. The
	 * keywords, app version, locale, chef level, client id, session, install date and Facebook
	 * keys are always present.
	 */
	public static Bundle getTargetingParameters(Activity context, RecipeExtended recipe, RecipeSearchParameters params, MiteFenPreferences prefs, String menuCollection) {
		Bundle bundle = new Bundle();
		
		bundle.putString("Keywords", context.getString(R.string.AD_KEYWORDS));
		
		bundle.putString("APP_VERSION", Consts.getAppVersion(context));
		
		if (prefs.userId != 0) {
			// PPID is the hex SHA-256 digest of the user id
			String SHAstring = "MiteFen:" + prefs.userId;
		
			StringBuffer stringBuffer = new StringBuffer();
			byte[] SHAhash = null;
			
			try {
				MessageDigest digest = MessageDigest.getInstance("SHA-256");
				SHAhash = digest.digest(SHAstring.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, so each
			// byte becomes exactly two characters: 0x0a gives "10a", then "0a". The 32-byte
			// SHA-256 digest therefore yields 64 characters.
			for (int i = 0; i < SHAhash.length; i++) {
				stringBuffer.append(Integer.toString((SHAhash[i] & 0xff) + 0x100, 16).substring(1));
			}
			
			SHAstring = stringBuffer.toString();
			
			bundle.putString("PPID", SHAstring);
			
		}		
		
		String postalCode = MiteFenApplication.adLocation;
		if (postalCode != null && !postalCode.equals("")) {
			bundle.putString("Location", postalCode);			
		}
		
		if (params != null) {
			String searchTerms = "";
			// Keywords come first, then any title keyword not already found in the string. The
			// check is a substring match, so keywords {chicken, pie} with titles {pie, soup} give
			// "chicken pie soup".
			for (String keyword : params.keywords) {
				searchTerms += keyword + " ";
			}
			
			for (String title : params.titleKeywords) {
				if (!searchTerms.contains(title)) {
					searchTerms += title + " ";
				}
			}
			
			searchTerms = searchTerms.trim();
			
			if (!searchTerms.equals("")) {
				bundle.putString("search-terms", searchTerms);
			}
		}
		
		bundle.putString("locale", Utils.getLocation(context.getApplicationContext()));
		SharedPreferences sharedPrefs = context.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE);

		String chef_level = Consts.getChefLevel(context);
		bundle.putString("chef.level", chef_level);
		bundle.putString("chef.id", Integer.toString(Consts.getClientId(sharedPrefs)));
		bundle.putString("session", Integer.toString(prefs.applicationRunCount));
		
		if (recipe != null) {
			if (recipe.Category != null) {
				bundle.putString("category", recipe.Category);
			}
			
			if (recipe.Subcategory != null) {
				bundle.putString("subcategory", recipe.Subcategory);
			}
			
			if (recipe.Cuisine != null) {
				bundle.putString("cuisine", recipe.Cuisine);
			}
			
			if (recipe.WebURL != null) {
				bundle.putString("Content URL", recipe.WebURL);
			}
			
			if (recipe.Collection != null) {
				bundle.putString("collection", recipe.Collection);
			}
		}
		
		try {
			// Any exception while building the tag list, such as one from a null recipe, null
			// AdTags or a malformed stored pair, leaves the bundle with no adtags key.
			bundle.putString("adtags", getAdTagTargettingParams(context, recipe.AdTags));			
		}
		catch (Exception ex) {
			bundle.remove("adtags");
		}
		if (Utils.isTestModeEnabled(context)) {
			bundle.putString("mode", "testing");
		}
		
		// Because it is put later, a non-null menuCollection replaces any collection taken from
		// the recipe.
		if (menuCollection != null) {
			bundle.putString("collection", menuCollection); 
		}
		
		String date = "";
		long longDate = prefs.installDate;
		
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(longDate);
		
		// Calendar.MONTH counts from 0, hence the +1.
		int month = cal.get(Calendar.MONTH) + 1;
		String month_name = month < 10 ? "0" + month : "" + month;
		
		int day = cal.get(Calendar.DAY_OF_MONTH);
		String day_name = day < 10 ? "0" + day : "" + day;
		
		date += cal.get(Calendar.YEAR) + "-" + month_name + "-" + day_name + " ";
		
		int minute = cal.get(Calendar.MINUTE);
		String minute_name = minute < 10 ? "0" + minute : "" + minute;
		
		// Month, day and minute are zero-padded, but hour, second and millisecond are not, so
		// 9:05:07 with 42 ms is written as "9:05:7.42".
		date += cal.get(Calendar.HOUR_OF_DAY) + ":" + minute_name + ":" + cal.get(Calendar.SECOND) + "." + cal.get(Calendar.MILLISECOND);
		
		bundle.putString("installed", date);
		
		// cal now holds the current time and is reused below for the age calculation.
		cal = Calendar.getInstance();
		
		// Counts whole days only: the millisecond difference is divided by 86,400,000 and
		// truncated, so 36 hours counts as 1.
		int daysSinceInstalled = (int) ((cal.getTimeInMillis() - longDate) / (1000 * 60 * 60 * 24));
		
		bundle.putString("installed-days", "" + daysSinceInstalled);
		
		if (prefs.facebookID != null) {
			bundle.putString("facebook-user", "known");
		}
		else {
			bundle.putString("facebook-user", "unknown");
		}
		
		if (prefs.didLikeFacebookPage) {
			bundle.putString("facebook-likes", "like");
		}
		else {
			bundle.putString("facebook-likes", "not-like");
		}
		
		if (prefs.gender != null) {
			bundle.putString("gender", prefs.gender);
		}
		
		if (prefs.birthday != null) {
			String bdayString = prefs.birthday;
			
			int age = 0;

			try {
				// parse the birthday
				
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				
				Date dob = sdf.parse(bdayString);
				Calendar dobCalendar = Calendar.getInstance();
				
				dobCalendar.setTime(dob);
				
				// If today falls before the birthday's day of the year, one year is taken off. A
				// year difference of 30, with today on day 150 and the birthday on day 200, gives
				// 29.
				if (cal.get(Calendar.DAY_OF_YEAR) < dobCalendar.get(Calendar.DAY_OF_YEAR)){
					age = cal.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR) - 1;
				}
				else {
					age = cal.get(Calendar.YEAR) - dobCalendar.get(Calendar.YEAR);
				}
			} catch (ParseException e) {
				DebugLog.LOGE("Parsing failed on birthday for targeting parameters");
				e.printStackTrace();
			}
			
			// age stays 0 when parsing fails. Each bucket excludes its upper bound, so 24 maps to
			// "18-24" and 25 maps to "25-34".
			if (age <= 0) {
				// No age group is sent when no positive age could be worked out.
			}
			else if (age < 18) {
				bundle.putString("age-group", "under18");
			}
			else if (age < 25) {
				bundle.putString("age-group", "18-24");
			}
			else if (age < 35) {
				bundle.putString("age-group", "25-34");
			}
			else if (age < 45) {
				bundle.putString("age-group", "35-44");
			}
			else if (age < 55) {
				bundle.putString("age-group", "45-54");
			}
			else if (age < 65) {
				bundle.putString("age-group", "55-64");
			}
			else if (age < 75) {
				bundle.putString("age-group", "65-74");
			}
			else {
				bundle.putString("age-group", "75over");
			}			
		}
		
		DebugLog.LOGE("the targeting parameters are: " + bundle.toString());
		
		return bundle;
	}
	
	/**
	 * Splits the recipe's comma-separated tags, trims and lowercases each one, and stamps it with
	 * the current time. These are merged into the stored map, so a repeated tag just gets a fresh
	 * time. Entries older than five days (432,000,000 ms) are then dropped, the remaining keys are
	 * joined with commas in HashMap iteration order, and the pruned map is saved back.
	 */
	private static String getAdTagTargettingParams(Context context, String newTags) {
		String[] newTagsArray = newTags.split(",");
		
		Long currentTime = new Date().getTime();
		
		Map<String, Long> adTags = getAdTagsFromPreferences(context);
		
		// add these tags to the map
		
		for (String tag : newTagsArray) {
			adTags.put(tag.trim().toLowerCase(), currentTime);
		}
		
		// go through and remove any tags older than 5 days
		Iterator<String> keyIterator = adTags.keySet().iterator();
		
		while (keyIterator.hasNext()) {
			String key = keyIterator.next();
			Long timestamp = adTags.get(key);
			if ((currentTime - timestamp) > (24l * 60l * 60l * 1000l * 5l)) {
				keyIterator.remove();
			}
		}
		
		// build the string of all those tags
		String adTagsList = "";
		
		for (String tag : adTags.keySet()) {
			if (!adTagsList.equals("")) {
				adTagsList += ",";
			}
			adTagsList += tag;
		}
		
		saveAdTagsToPreferences(context, adTags);
		
		DebugLog.LOGE("ad tags: " + adTagsList);
		
		return adTagsList;
	}
	
	/**
	 * An empty stored string yields an empty map. A pair with no colon, or with a time that is not
	 * a number, throws to the caller.
	 */
	private static Map<String, Long> getAdTagsFromPreferences(Context context) {
		PreferencesManager pm = new PreferencesManager();
		MiteFenPreferences prefs = pm.getPreferences(context);
		
		Map<String, Long> adTags = new HashMap<String, Long>();
		
		// stored as "tag:timestamp" pairs separated by commas
		String serializedTags = prefs.adTags;
		if (!serializedTags.isEmpty()) {
			String[] tags = serializedTags.split(",");
			
			for (String s : tags) {
				String[] tag = s.split(":");
				adTags.put(tag[0], Long.parseLong(tag[1]));
			}
		}
		
		return adTags;
	}

	/**
	 * Writes the map back in the form that getAdTagsFromPreferences reads, replacing the whole
	 * stored value.
	 */
	private static void saveAdTagsToPreferences(Context context, Map<String, Long> adTags) {
		PreferencesManager pm = new PreferencesManager();
		MiteFenPreferences prefs = pm.getPreferences(context);
		
		String adTagsString = "";
		
		for (String key : adTags.keySet()) {
			if (!adTagsString.equals("")) {
				adTagsString += ",";
			}
			
			adTagsString += key + ":" + adTags.get(key);
		}
		
		prefs.adTags = adTagsString;
		
		pm.savePreferences(context, prefs);
	}
}
