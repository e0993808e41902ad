/*
 * A stateless singleton function that, when invoked, asks a recipe model fragment to request its
 * recipe.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

object OnCreateRequestRecipeAction : Function1<RecipeModelFragment, Unit> {
    override fun invoke(it: RecipeModelFragment) {
        it.requestRecipe()
    }
}
