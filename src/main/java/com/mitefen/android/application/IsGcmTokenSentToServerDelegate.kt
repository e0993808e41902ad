/*
 * Reports whether the GCM token is recorded as sent to the server; false until that flag is
 * stored.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object IsGcmTokenSentToServerDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            return sharedPreferences.getBoolean(PreferenceKeys.SENT_GCM_TOKEN_TO_SERVER, false)
        }
    }
}
