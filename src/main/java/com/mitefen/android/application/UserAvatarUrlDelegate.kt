/*
 * Returns the stored user avatar URL, or null when none is stored.
 */
package com.mitefen.android.application

internal object UserAvatarUrlDelegate : () -> String? {
    override fun invoke(): String? = Preferences.sharedPreferences.getString(Preferences.PreferenceKeys.USER_AVATAR_URL, null)
}
