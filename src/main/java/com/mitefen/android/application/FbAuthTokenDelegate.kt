/*
 * Returns the token stored under the FB auth token key, or null when none is saved.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object FbAuthTokenDelegate : () -> String? {
    override fun invoke(): String? {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.MITEFEN_FB_AUTH_TOKEN, null)
        }
    }
}
