package com.mitefen.android.analytics;

import android.content.Context;

import com.mitefen.android.utilities.DebugLog;
import com.comscore.analytics.comScore;

/**
 * Single shared wrapper around the static comScore API. The constructor sets the app context and
 * name once.
 */
public class ComScoreManager {
	
	private static String DEBUG_TAG = "comScore Manager: ";
	private static ComScoreManager comScoreManager = null;

	// Prevent others from creating an instance of the ComScore Manager
	private ComScoreManager(Context c) {
		DebugLog.LOGD(DEBUG_TAG + "Setting comScore API");
        comScore.setAppContext(c);
        comScore.setAppName("mitefen android");
	}

	/**
	 * Instantiate the comScore Manager upon the first request and return the
	 * same instance afterwards.
	 */
	public static ComScoreManager getComScoreManager(Context c) {
		// Only the context from the first call reaches comScore.setAppContext. Contexts passed on
		// later calls are ignored.
		if ( comScoreManager == null) {
			if (c == null) {
				DebugLog.LOGE(DEBUG_TAG + "Context was null unable to create");
			}
			DebugLog.LOGD(DEBUG_TAG + "Created comScore Manager");
			comScoreManager = new ComScoreManager(c);
		}
		return comScoreManager;
	}
	
	/**
	 * Pair with registerOnExitForeground.
	 */
	public void registerOnEnterForeground() {
		DebugLog.LOGD(DEBUG_TAG + "Send onEnterForeground to comScore");
		comScore.onEnterForeground();
	}

	public void registerOnExitForeground() {
		DebugLog.LOGD(DEBUG_TAG + "Send onExitForeground to comScore");
		comScore.onExitForeground();
	}

}
