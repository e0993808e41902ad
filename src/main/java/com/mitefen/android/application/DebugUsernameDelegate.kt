/*
 * Returns the username stored under the debug-as-user key, or null when nothing is stored there.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object DebugUsernameDelegate : () -> String? {
    override fun invoke(): String? {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.DEBUG_AS_USER, null)
        }
    }
}
