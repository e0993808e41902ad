/*
 * A stateless object that takes a recipe model fragment and calls its requestIngredients method,
 * keeping no data between calls.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onIngredientsUpdateRequested]
 */
internal object RecipeDetailTabsActivityOnIngredientsUpdateRequested : Function1<RecipeModelFragment, kotlin.Unit> {
    override fun invoke(fragment: RecipeModelFragment) {
        fragment.requestIngredients()
    }
}
