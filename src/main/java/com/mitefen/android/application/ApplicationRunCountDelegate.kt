/*
 * Returns the run count from current shared preferences, falling back to the legacy store's value,
 * and 0 if neither has one.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object ApplicationRunCountDelegate : () -> Int {
    override fun invoke(): Int {
        with(Preferences) {
            return sharedPreferences.getInt(
                    PreferenceKeys.APPLICATION_RUN_COUNT,
                    legacyPreferences.getInt(PreferenceKeys.APPLICATION_RUN_COUNT, 0)
            )
        }
    }
}
