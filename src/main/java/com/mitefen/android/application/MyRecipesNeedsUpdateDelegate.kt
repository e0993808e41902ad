/*
 * Returns the stored "my recipes needs update" flag, false when unset.
 */
package com.mitefen.android.application

internal object MyRecipesNeedsUpdateDelegate : () -> Boolean {
    override fun invoke() = Preferences.sharedPreferences.getBoolean(
        Preferences.PreferenceKeys.MY_RECIPES_NEEDS_UPDATE,
        false
    )
}
