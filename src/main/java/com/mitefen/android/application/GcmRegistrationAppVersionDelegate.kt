/*
 * Returns the app version saved with the GCM registration, current store first, then legacy; an
 * empty string when neither has it.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object GcmRegistrationAppVersionDelegate : () -> String? {
    override fun invoke(): String? {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.GCM_REGISTRATION_APP_VERSION, legacyPreferences.getString(PreferenceKeys.GCM_REGISTRATION_APP_VERSION, ""))
        }
    }
}
