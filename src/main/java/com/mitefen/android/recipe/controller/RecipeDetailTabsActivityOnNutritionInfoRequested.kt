/*
 * Stateless and argument-free: it takes a recipe model fragment and calls requestNutritionInfo on
 * it, nothing else.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onNutritionInfoRequested]
 */
internal object RecipeDetailTabsActivityOnNutritionInfoRequested : Function1<RecipeModelFragment, kotlin.Unit> {
    override fun invoke(fragment: RecipeModelFragment) {
        fragment.requestNutritionInfo()
    }
}
