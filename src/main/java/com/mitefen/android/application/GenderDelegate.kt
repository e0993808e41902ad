/*
 * Returns the stored gender string, current preferences taking priority over the legacy store;
 * null when neither has a value.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object GenderDelegate : () -> String? {
    override fun invoke(): String? {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.GENDER, legacyPreferences.getString(PreferenceKeys.GENDER, null))
        }
    }
}
