/*
 * Clears related recipes on the overview view fragment by passing null instead of a list.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.view.RecipeOverviewViewFragment

/**
 *  An error retrieving related recipes occurred
 *
 */

internal object RelatedRecipesError : ((RecipeOverviewViewFragment) -> Unit) {
    override fun invoke(it: RecipeOverviewViewFragment) {
        it.onRelatedRecipesChanged(null)
    }
}
