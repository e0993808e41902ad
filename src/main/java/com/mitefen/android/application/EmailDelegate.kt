/*
 * Returns the stored email, preferring current preferences over the legacy store; null when
 * neither holds one.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object EmailDelegate : () -> String? {
    override fun invoke(): String? {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.EMAIL, legacyPreferences.getString(PreferenceKeys.EMAIL, null))
        }
    }
}
