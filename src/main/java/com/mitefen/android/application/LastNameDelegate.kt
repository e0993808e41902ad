/*
 * Returns the saved last name, using the legacy store's value, possibly null, when the current
 * store lacks it.
 */
package com.mitefen.android.application

internal object LastNameDelegate : () -> String? {
    override fun invoke(): String? {
        return Preferences.sharedPreferences.getString(
            Preferences.PreferenceKeys.LAST_NAME,
            Preferences.legacyPreferences.getString(Preferences.PreferenceKeys.LAST_NAME, null)
        )
    }
}
