/*
 * Returns the last stored app version code, or -1 when no version has been saved yet.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object LastAppVersionCodeDelegate : () -> Int {
    override fun invoke(): Int {
        with(Preferences) {
            return sharedPreferences.getInt(PreferenceKeys.APP_VERSION, -1)
        }
    }
}
