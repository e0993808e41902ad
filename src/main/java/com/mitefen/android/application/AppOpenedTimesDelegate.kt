/*
 * Returns the stored app-opened count from shared preferences, 0 when never saved.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object AppOpenedTimesDelegate : () -> Int {
    override fun invoke(): Int {
        return Preferences.sharedPreferences.getInt(PreferenceKeys.APP_OPENED, 0)
    }
}
