/*
 * Reports whether the review reminder is disabled, checking current preferences first, then legacy
 * ones, and defaulting to false.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object DisableReviewReminderDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            return sharedPreferences.getBoolean(PreferenceKeys.DISABLE_REVIEW_REMINDER, legacyPreferences.getBoolean(PreferenceKeys.DISABLE_REVIEW_REMINDER, false))
        }
    }
}
