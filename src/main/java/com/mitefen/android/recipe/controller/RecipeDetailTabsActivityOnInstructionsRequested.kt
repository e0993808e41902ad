/*
 * Holds no state: each call takes a recipe model fragment and calls its requestInstructions
 * method, nothing more.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onInstructionsRequested]
 */
internal object RecipeDetailTabsActivityOnInstructionsRequested : Function1<RecipeModelFragment, Unit> {
    override fun invoke(fragment: RecipeModelFragment) {
        fragment.requestInstructions()
    }
}
