/*
 * Reads the ads environment string from shared preferences, falling back to
 * Preferences.defaultAdsEnvironment when the key is unset.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object AdsEnvironmentDelegate : () -> String {
    override fun invoke(): String {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.ADS_ENVIRONMENT, defaultAdsEnvironment).toString()
        }
    }
}
