/*
 * Reports whether logging is enabled in shared preferences, treating an unset key as false.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object EnableLoggingDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            return sharedPreferences.getBoolean(PreferenceKeys.ENABLE_LOGGING, false)
        }
    }
}
