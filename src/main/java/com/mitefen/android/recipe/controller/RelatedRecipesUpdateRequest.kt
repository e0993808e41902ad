package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

/**
 * An update request for related recipes was made
 *
 */

internal object RelatedRecipesUpdateRequest : Function1<RecipeModelFragment, Unit> {
    /**
     * Holds no state, so one shared object serves every related recipes request.
     */
    override fun invoke(it: RecipeModelFragment) {
        it.requestRelatedRecipes()
    }
}
