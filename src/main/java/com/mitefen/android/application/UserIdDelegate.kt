/*
 * Returns the stored user id; the legacy store's value, then 0, is the default when the key is
 * absent.
 */
package com.mitefen.android.application

internal object UserIdDelegate : () -> Int {
    override fun invoke(): Int {
        return Preferences.sharedPreferences.getInt(
            Preferences.PreferenceKeys.USER_ID,
            Preferences.legacyPreferences.getInt(Preferences.PreferenceKeys.USER_ID, 0)
        )
    }
}
