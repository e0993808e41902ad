/*
 * Returns the GCM registration ID, looking in current preferences before legacy ones; null signals
 * that no registration is stored.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object GcmRegistrationIdDelegate : () -> String? {
    override fun invoke(): String? {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.GCM_REGISTRATION_ID, legacyPreferences.getString(PreferenceKeys.GCM_REGISTRATION_ID, null))
        }
    }
}
