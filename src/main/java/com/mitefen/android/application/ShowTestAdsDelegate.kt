/*
 * Returns whether test ads are enabled, false when unset.
 */
package com.mitefen.android.application

internal object ShowTestAdsDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        return Preferences.sharedPreferences.getBoolean(Preferences.PreferenceKeys.SHOW_TEST_ADS, false)
    }
}
