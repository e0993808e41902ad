/*
 * Returns the "skip review prompt delay" flag, false when it has never been set.
 */
package com.mitefen.android.application

internal object SkipReviewPromptDelayDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        return Preferences.sharedPreferences.getBoolean(
            Preferences.PreferenceKeys.SKIP_REVIEW_PROMPT_DELAY,
            false
        )
    }
}
