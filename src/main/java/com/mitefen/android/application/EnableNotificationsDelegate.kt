package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

/**
 * With neither key stored the result is true, so notifications start enabled; ENABLE_NOTIFICATIONS
 * overrides DISABLE_NOTIFICATIONS.
 */
internal object EnableNotificationsDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            // Falls back to the inverse of the older "disable notifications" flag.
            return sharedPreferences.getBoolean(
                    PreferenceKeys.ENABLE_NOTIFICATIONS,
                    !sharedPreferences.getBoolean(PreferenceKeys.DISABLE_NOTIFICATIONS, false)
            )
        }
    }
}
