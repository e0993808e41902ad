/*
 * Reports the force-ads flag from shared preferences, which is false unless it has been stored.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object ForceAdsDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            return sharedPreferences.getBoolean(PreferenceKeys.FORCE_ADS, false)
        }
    }
}
