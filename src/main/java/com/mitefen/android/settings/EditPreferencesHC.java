package com.mitefen.android.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mitefen.android.R;
import com.mitefen.android.analytics.AnalyticsManager;

/**
 * The settings screen from API 11 on (the older screens start it instead of EditPreferences
 * there): the same preferences on the legacy prefs file, shown in a PreferenceFragment.
 */
public class EditPreferencesHC extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content, new PreferencesFragment()).commit();
		}
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return PreferencesFragment.class.getName().equals(fragmentName);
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

	public static class PreferencesFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			getPreferenceManager().setSharedPreferencesName("bigovenpreferences");
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
