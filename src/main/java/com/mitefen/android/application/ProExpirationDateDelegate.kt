/*
 * Reads the stored expiry time, with the legacy store as fallback, and turns it into a Joda
 * DateTime.
 */
package com.mitefen.android.application

import org.joda.time.DateTime

internal object ProExpirationDateDelegate : () -> DateTime? {
    override fun invoke(): DateTime? {
        val time = Preferences.sharedPreferences.getLong(
            Preferences.PreferenceKeys.PRO_EXPIRATION_DATE,
            Preferences.legacyPreferences.getLong(Preferences.PreferenceKeys.PRO_EXPIRATION_DATE, -1)
        )
        // -1 marks "no expiry stored" and maps to null; any other value, even 0, becomes a
        // DateTime built from that millisecond count.
        return when (time) {
            -1L -> null
            else -> DateTime(time)
        }
    }
}
