/*
 * Reports the metric setting, current preferences first and legacy second, defaulting to false
 * when neither holds it.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object IsMetricDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            return sharedPreferences.getBoolean(PreferenceKeys.IS_METRIC, legacyPreferences.getBoolean(PreferenceKeys.IS_METRIC, false))
        }
    }
}
