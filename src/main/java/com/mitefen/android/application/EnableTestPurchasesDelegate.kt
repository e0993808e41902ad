/*
 * Reports whether test purchases are enabled in shared preferences; the flag is off unless
 * explicitly stored.
 */
package com.mitefen.android.application

import com.mitefen.android.application.Preferences.PreferenceKeys

internal object EnableTestPurchasesDelegate : () -> Boolean {
    override fun invoke(): Boolean {
        with(Preferences) {
            return sharedPreferences.getBoolean(PreferenceKeys.ENABLE_TEST_PURCHASES, false)
        }
    }
}
