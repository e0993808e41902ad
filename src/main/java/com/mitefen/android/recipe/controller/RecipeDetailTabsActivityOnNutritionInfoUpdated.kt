/*
 * Captures possibly null nutrition info together with a Double serving count and passes both,
 * unchanged and in that order, to the nutrition fragment's onNutritionInfoUpdated on each call.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.NutritionInfo
import com.mitefen.android.recipe.view.RecipeNutritionViewFragment

/**
 * Refer to [RecipeDetailTabsActivity.onNutritionInfoUpdated]
 */
internal class RecipeDetailTabsActivityOnNutritionInfoUpdated(
    private val nutritionInfo: NutritionInfo?,
    private val recipeServings: Double
) : Function1<RecipeNutritionViewFragment, kotlin.Unit> {
    
    override fun invoke(fragment: RecipeNutritionViewFragment) {
        fragment.onNutritionInfoUpdated(nutritionInfo, recipeServings)
    }
    
}
