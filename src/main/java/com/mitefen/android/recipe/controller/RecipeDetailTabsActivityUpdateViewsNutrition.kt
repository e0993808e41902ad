/*
 * Function object that, when invoked with the nutrition fragment, passes the held recipe's
 * nutrition info and servings count into it in a single call.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.view.RecipeNutritionViewFragment

internal class RecipeDetailTabsActivityUpdateViewsNutrition(private val recipe: RecipeDetail) : (RecipeNutritionViewFragment) -> Unit {
    override fun invoke(recipeNutritionViewFragment: RecipeNutritionViewFragment) {
        recipeNutritionViewFragment.onNutritionInfoUpdated(recipe.nutritionInfo, recipe.servings)
    }
}
