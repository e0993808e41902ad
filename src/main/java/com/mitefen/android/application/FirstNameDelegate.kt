/*
 * Returns the stored first name, reading current preferences first and the legacy store second;
 * null if both lack it.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object FirstNameDelegate : () -> String? {
    override fun invoke(): String? {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.FIRST_NAME, legacyPreferences.getString(PreferenceKeys.FIRST_NAME, null))
        }
    }
}
