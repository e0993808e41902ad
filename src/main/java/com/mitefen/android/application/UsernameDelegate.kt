/*
 * Returns the saved username, using the legacy store's value, possibly null, when the current
 * store lacks it.
 */
package com.mitefen.android.application

internal object UsernameDelegate : () -> String? {
    override fun invoke(): String? {
        return Preferences.sharedPreferences.getString(
            Preferences.PreferenceKeys.USERNAME,
            Preferences.legacyPreferences.getString(Preferences.PreferenceKeys.USERNAME, null)
        )
    }
}
