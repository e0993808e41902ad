/*
 * A stateless singleton function that, when invoked, asks a recipe model fragment to refresh its
 * recipe.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

object OnCreateRefreshRecipeAction : Function1<RecipeModelFragment, Unit> {
    override fun invoke(it: RecipeModelFragment) {
        it.refreshRecipe()
    }
}
