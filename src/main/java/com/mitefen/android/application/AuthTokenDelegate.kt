/*
 * Returns the stored auth token from shared preferences, or null when no token has been saved.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object AuthTokenDelegate : () -> String? {
    override fun invoke(): String? {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.MITEFEN_AUTH_TOKEN, null)
        }
    }
}
