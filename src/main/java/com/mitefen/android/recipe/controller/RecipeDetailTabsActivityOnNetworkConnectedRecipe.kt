/*
 * Holds nothing between calls and simply calls refreshRecipe on the recipe model fragment it
 * receives.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onNetworkConnected]
 */
internal object RecipeDetailTabsActivityOnNetworkConnectedRecipe : Function1<RecipeModelFragment, Unit> {
    override fun invoke(fragment: RecipeModelFragment) {
        fragment.refreshRecipe()
    }
}
