/*
 * Returns the saved GCM registration time as a long, taken from current preferences, else legacy
 * ones, else 0.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object GcmRegistrationTimeDelegate : () -> Long {
    override fun invoke(): Long {
        with(Preferences) {
            return sharedPreferences.getLong(PreferenceKeys.GCM_REGISTRATION_TIME, legacyPreferences.getLong(PreferenceKeys.GCM_REGISTRATION_TIME, 0))
        }
    }
}
