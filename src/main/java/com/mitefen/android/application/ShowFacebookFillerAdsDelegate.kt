/*
 * Returns whether Facebook filler ads are enabled, false when the flag is unset.
 */
package com.mitefen.android.application

internal object ShowFacebookFillerAdsDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        return Preferences.sharedPreferences.getBoolean(
            Preferences.PreferenceKeys.SHOW_FACEBOOK_FILLER_ADS,
            false
        )
    }
}
