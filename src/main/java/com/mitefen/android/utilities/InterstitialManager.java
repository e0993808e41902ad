package com.mitefen.android.utilities;

import java.util.Date;

// Handles deciding when it's time to show an interstitial
public class InterstitialManager {
    // Minimum time between two counted views
	private static final long TIME_BETWEEN_VIEWS = 3000; // 3 seconds
	/**
	 * 5 minutes in milliseconds.
	 */
	private static final long MIN_TIME_BETWEEN_INTERSTITIALS = 5 * 60 * 1000; 
	private static final long MIN_RECIPE_VIEWS = 2;
	private static long lastViewTime, lastInterstitialTime;
	
	public static int viewCount;
	
	/**
	 * Calls within 3 s of the last counted view are ignored, and lastViewTime only moves when a
	 * view is counted.
	 */
	public static void incrementViewCount(){
		long now = new Date().getTime();
		if ((now - TIME_BETWEEN_VIEWS) > lastViewTime ){
			viewCount++;
			lastViewTime = now;
		}
	}
	
	// Determines if more than 5 minutes has passed, and we've waited at least 2 recipe views
	public static boolean isTimeForInterstitial(){
		long now = new Date().getTime();
		// lastInterstitialTime starts at 0, so the first interstitial needs only the 2 views.
		return now - MIN_TIME_BETWEEN_INTERSTITIALS > lastInterstitialTime && viewCount >= MIN_RECIPE_VIEWS;
	}
	
	public static void displayedInterstitial(){
		lastInterstitialTime = new Date().getTime();
		viewCount = 0;
	}
}
