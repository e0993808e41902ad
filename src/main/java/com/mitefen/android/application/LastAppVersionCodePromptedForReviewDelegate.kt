/*
 * Returns the stored app version code last prompted for review; the legacy store's value, or 0, is
 * the default when the key is absent.
 */
package com.mitefen.android.application

internal object LastAppVersionCodePromptedForReviewDelegate : () -> Int {
    override fun invoke(): Int {
        return Preferences.sharedPreferences.getInt(
            Preferences.PreferenceKeys.LAST_APP_VERSION_PROMPTED,
            Preferences.legacyPreferences.getInt(Preferences.PreferenceKeys.LAST_APP_VERSION_PROMPTED, 0)
        )
    }
}
