/*
 * Returns the recipes view mode, "GRID_VIEW" when unset; toString() turns a null result into the
 * text "null".
 */
package com.mitefen.android.application

internal object RecipesViewModeDelegate : () -> String {
    override fun invoke(): String {
        return Preferences.sharedPreferences.getString(
            Preferences.PreferenceKeys.RECIPES_VIEW_MODE,
            "GRID_VIEW"
        ).toString()
    }
}
