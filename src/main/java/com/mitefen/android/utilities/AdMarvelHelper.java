/*
 * Builds the targeting map sent with ad requests. It combines fixed demographic values, the app
 * version and an optional location. It adds the keywords and title keywords of the current search.
 * It also adds app values taken from a private preferences file and from the SearchResults
 * activity: chef level, client id, run count and a formatted install time. Each call returns a new
 * HashMap.
 */
package com.mitefen.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitefen.android.R;
import com.mitefen.android.SearchResults;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AdMarvelHelper
{
	public static final String 	ADMARVEL_PARTNER_ID = 				"YOUR_ADMARVEL_PARTNER_ID";
	public static final String 	ADMARVEL_GREYSTRIPE_PUBLISHER_ID = 	"YOUR_GREYSTRIPE_PUBLISHER_ID";
	public static final String 	ADMARVEL_MOBILE_THEORY_PARTNER_ID = "YOUR_MOBILE_THEORY_PARTNER_ID";
	public static final String 	ADMARVEL_ADMOB_PUBLISHER_ID  =		"YOUR_ADMOB_PUBLISHER_ID";
	
	public static final String 	ADMARVEL_SITE_ID_HANDSET_INTERSTITIAL = "YOUR_SITE_ID_HANDSET_INTERSTITIAL";
	public static final String 	ADMARVEL_SITE_ID_TABLET_INTERSTITIAL = "YOUR_SITE_ID_TABLET_INTERSTITIAL";
		
	public static final String 	ADMARVEL_SITE_ID_ANDROID_BANNER_BOTTOM_RECIPE = "YOUR_SITE_ID_BANNER_BOTTOM_RECIPE";
	public static final String 	ADMARVEL_TABLET_BANNER_BOTTOM_SIDEBAR = 	    "YOUR_SITE_ID_TABLET_BANNER_BOTTOM_SIDEBAR";
	public static final String 	ADMARVEL_TABLET_BANNER_BOTTOM_WIDE = 			"YOUR_SITE_ID_TABLET_BANNER_BOTTOM_WIDE";
	public static final String 	ADMARVEL_SITE_ID_ANDROID_BANNER_BOTTOM_SEARCH =	"YOUR_SITE_ID_BANNER_BOTTOM_SEARCH";
	public static final String 	ADMARVEL_SITE_ID_ANDROID_TABLET_BANNER_BOTTOM_RECIPE = "YOUR_SITE_ID_TABLET_BANNER_BOTTOM_RECIPE";
	public static final String	ADMARVEL_SITE_ID_ANDROID_BANNER_BOTTOM_SEARCH_BACKFILL = "YOUR_SITE_ID_BANNER_BOTTOM_SEARCH_BACKFILL";
	
	public static Map<String, String> getTargetingParameters(SearchResults context, String adLocation)
	{
		Map<String, String> targetParams = new HashMap<String, String>();

		targetParams.put("KEYWORDS", context.getString(R.string.AD_KEYWORDS));
		targetParams.put("APP_VERSION", Consts.getAppVersion(context));
		targetParams.put("AGE", "35");
		targetParams.put("GENDER", "f");

		// GEOLOCATION is left out when the location is null or empty.
		if (adLocation != null && !adLocation.equals(""))
			targetParams.put("GEOLOCATION", adLocation);

		String keywordString = "";
		// Keywords come first, then title keywords, each followed by a space; trim removes the
		// final one, so [chicken] and [soup] give "chicken soup".
		if (context.searchParameters != null) {
		

			for (String keyword : context.searchParameters.keywords) {
				keywordString += keyword + " ";
			}

			for (String titleKeyword : context.searchParameters.titleKeywords) {
				keywordString += titleKeyword + " ";
			}

			keywordString = keywordString.trim();
		}
		
		// SEARCH is left out when searchParameters is null or both lists are empty.
		if (!keywordString.equals("")) {
			targetParams.put("SEARCH", keywordString);
		}
		
		String fileName = "bigovenpreferences";
		// Chef level and client id below are read from this private preferences file.
		SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

		// Our custom parameters
		String chef_level = Consts.getChefLevel(settings, context, adLocation);
        targetParams.put("mitefen.chef.level", chef_level);

		targetParams.put("mitefen.chef.id", Integer.toString(Consts.getClientId(settings)));
		// updatePreferences() is called once here for the run count and again below for the
		// install date.
		targetParams.put("mitefen.session", Integer.toString(context.updatePreferences().applicationRunCount));

		String dateFormatted = "";
		long date = context.updatePreferences().installDate;

		Calendar cal = Calendar.getInstance();
		// The install date is read as epoch milliseconds in the device's default time zone.
		cal.setTimeInMillis(date);

		// Calendar months are zero-based, hence the +1. Single digits get a leading zero, so month
		// 3 becomes "03"; the day is padded the same way.
		int month = cal.get(Calendar.MONTH) + 1;
		String monthStr;
		if (month < 10)
			monthStr = "0" + month;
		else
			monthStr = month + "";

		int day = cal.get(Calendar.DAY_OF_MONTH);

		String dayStr;
		if (day < 10)
			dayStr = "0" + day;
		else
			dayStr = day + "";

		dateFormatted += cal.get(Calendar.YEAR) + "-" + monthStr + "-" + dayStr + " ";

		int minute = cal.get(Calendar.MINUTE);

		String s;

		if (minute < 10)
			s = "0" + minute;
		else
			s = minute + "";

		// Only the minute is padded here. Hour 9, minute 5, second 7 and millisecond 42 give
		// "9:05:7.42".
		dateFormatted += cal.get(Calendar.HOUR_OF_DAY) + ":" + s + ":" + cal.get(Calendar.SECOND) + "." + cal.get(Calendar.MILLISECOND);

		targetParams.put("mitefen.installed", dateFormatted);

		return targetParams;

	}

}
