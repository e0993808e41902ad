/*
 * Reports whether database logging is switched on in shared preferences; an unset key reads as
 * false.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object EnableDatabaseLoggingDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            return sharedPreferences.getBoolean(PreferenceKeys.ENABLE_DATABASE_LOGGING, false)
        }
    }
}
