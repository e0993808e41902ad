/*
 * Returns the pending "recommend app update" flag, false when unset.
 */
package com.mitefen.android.application

internal object PendingRecommendAppUpdateDelegate : () -> Boolean {
    override fun invoke() = Preferences.sharedPreferences.getBoolean(
        Preferences.PreferenceKeys.PENDING_RECOMMEND_APP_UPDATE,
        false
    )
}
