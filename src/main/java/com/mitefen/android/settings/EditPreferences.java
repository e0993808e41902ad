/*
 * Shows the settings screen from the preferences XML, storing its values in a named
 * shared-preferences file, and reports the screen's start and stop to analytics.
 */
package com.mitefen.android.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.mitefen.android.R;
import com.mitefen.android.analytics.AnalyticsManager;

public class EditPreferences extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before addPreferencesFromResource so the inflated preferences read and
		// write this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(
				"bigovenpreferences");
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onStart() {
		super.onStart();
		AnalyticsManager.startActivity(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsManager.stopActivity(this);
	}
}
