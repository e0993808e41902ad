/*
 * Returns the last reviewed app version code; the legacy store's value is the default, and that in
 * turn defaults to 0.
 */
package com.mitefen.android.application

internal object LastAppVersionReviewedDelegate : () -> Int {
    override fun invoke(): Int {
        return Preferences.sharedPreferences.getInt(
            Preferences.PreferenceKeys.LAST_APP_VERSION_REVIEWED,
            Preferences.legacyPreferences.getInt(
                Preferences.PreferenceKeys.LAST_APP_VERSION_REVIEWED, 0
            )
        )
    }
}
