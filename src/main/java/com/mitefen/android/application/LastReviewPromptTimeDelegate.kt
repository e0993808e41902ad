/*
 * Returns the last review reminder time as a Long; the legacy store's value, then 0, is the
 * default when the key is absent.
 */
package com.mitefen.android.application

internal object LastReviewPromptTimeDelegate : () -> Long {
    override fun invoke(): Long {
        return Preferences.sharedPreferences.getLong(
            Preferences.PreferenceKeys.LAST_REVIEW_REMINDER,
            Preferences.legacyPreferences.getLong(
                Preferences.PreferenceKeys.LAST_REVIEW_REMINDER, 0
            )
        )
    }
}
