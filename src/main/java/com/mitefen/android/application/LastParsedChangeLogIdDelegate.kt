/*
 * Returns the last parsed change log id, or null when none is stored.
 */
package com.mitefen.android.application

internal object LastParsedChangeLogIdDelegate : () -> String? {
    override fun invoke() = Preferences.sharedPreferences.getString(
        Preferences.PreferenceKeys.LAST_PARSED_CHANGE_LOG_ID,
        null
    )
}
