/*
 * Returns the saved password string, using the legacy store's value, possibly null, when the
 * current store lacks it.
 */
package com.mitefen.android.application

internal object PasswordDelegate : () -> String? {
    override fun invoke(): String? {
        return Preferences.sharedPreferences.getString(
            Preferences.PreferenceKeys.PASSWORD,
            Preferences.legacyPreferences.getString(Preferences.PreferenceKeys.PASSWORD, null)
        )
    }
}
