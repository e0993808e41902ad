/*
 * Returns the stored install time as a Joda DateTime, reading current preferences first and the
 * legacy ones as fallback.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys
import org.joda.time.DateTime

internal object ApplicationInstallDateDelegate : () -> DateTime? {
    override fun invoke(): DateTime? {
        with(Preferences) {
            val value = sharedPreferences.getLong(
                    PreferenceKeys.APPLICATION_INSTALL_DATE,
                    legacyPreferences.getLong(PreferenceKeys.APPLICATION_INSTALL_DATE, -1)
            )
            // -1 means unset in both stores and maps to null; any other value is taken as epoch
            // milliseconds.
            return if (value != -1L) DateTime(value) else null
        }
    }
}
