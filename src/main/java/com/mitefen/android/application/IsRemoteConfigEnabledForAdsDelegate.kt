/*
 * Reports whether remote config is enabled for ads in shared preferences; an unset key yields
 * false.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object IsRemoteConfigEnabledForAdsDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            return sharedPreferences.getBoolean(PreferenceKeys.ENABLE_REMOTE_CONFIG_FOR_ADS, false)
        }
    }
}
