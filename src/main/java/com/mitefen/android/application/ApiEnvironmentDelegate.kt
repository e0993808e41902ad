/*
 * Reads the API environment host from shared preferences, defaulting to a hard-coded host name
 * when the key is absent.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object ApiEnvironmentDelegate : () -> String {
    override fun invoke(): String {
        with(Preferences) {
            return sharedPreferences.getString(PreferenceKeys.API_ENVIRONMENT, "api2.service.example").toString()
        }
    }
}
