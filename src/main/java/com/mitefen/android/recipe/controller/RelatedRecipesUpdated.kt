/*
 * Delivers the related recipes to the overview view fragment when invoked. The list object is
 * passed on as is, even when empty, unlike the null sent by RelatedRecipesError.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.RecipeInfo
import com.mitefen.android.recipe.view.RecipeOverviewViewFragment

import java.util.ArrayList

/**
 * Related recipes was updated
 *
 */

internal class RelatedRecipesUpdated(private val relatedRecipes: ArrayList<RecipeInfo>) : ((RecipeOverviewViewFragment) -> Unit) {
    override fun invoke(it: RecipeOverviewViewFragment) {
        it.onRelatedRecipesChanged(relatedRecipes)
    }
}
