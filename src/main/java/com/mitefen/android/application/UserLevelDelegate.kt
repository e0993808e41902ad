/*
 * Returns the user level, with the legacy level from getLegacyUserLevel as the default; toString()
 * makes the result non-null.
 */
package com.mitefen.android.application

internal object UserLevelDelegate : () -> String {
    override fun invoke(): String {
        return Preferences.sharedPreferences.getString(
            Preferences.PreferenceKeys.USER_LEVEL,
            Preferences.getLegacyUserLevel(Preferences.legacyPreferences)
        ).toString()
    }
}
