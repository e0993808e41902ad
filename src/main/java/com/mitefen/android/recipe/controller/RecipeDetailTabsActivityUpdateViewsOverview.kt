/*
 * Function object that, when invoked with the overview fragment, feeds it the held recipe: first
 * the ingredient list, then total minutes, servings and serving unit.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.view.RecipeOverviewViewFragment

internal class RecipeDetailTabsActivityUpdateViewsOverview(private val recipe: RecipeDetail) : (RecipeOverviewViewFragment) -> Unit {
    override fun invoke(recipeOverviewViewFragment: RecipeOverviewViewFragment) {
        recipeOverviewViewFragment.onIngredientsChanged(recipe.ingredients)
        recipeOverviewViewFragment.onPrepOverviewChanged(recipe.totalMinutes, recipe.servings, recipe.servingUnit)
    }
}
