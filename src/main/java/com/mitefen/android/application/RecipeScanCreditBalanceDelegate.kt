/*
 * Returns the recipe scan credit balance, 0 when unset; it has no legacy fallback.
 */
package com.mitefen.android.application

internal object RecipeScanCreditBalanceDelegate : () -> Int {
    override fun invoke(): Int {
        return Preferences.sharedPreferences.getInt(
            Preferences.PreferenceKeys.RECIPE_SCAN_CREDIT_BALANCE,
            0
        )
    }
}
