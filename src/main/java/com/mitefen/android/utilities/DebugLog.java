package com.mitefen.android.utilities;

import android.util.Log;

/**
 * Centralized debug output class. This allows us debug log messages to be turned on and off easily.
 * 
 */
public class DebugLog {

	private static final String LOGTAG = "bigoventablet";

	public static final void LOGW(String message) {
	}
	
	public static final void LOGD(String message) {
	}
	
	public static final void LOGI(String message) {
	}

	public static final void LOGE(String message, Throwable ex) {
			Log.e(LOGTAG, message, ex);
	}

	public static final void LOGE(String message) {
			Log.e(LOGTAG, message);
	}
}
