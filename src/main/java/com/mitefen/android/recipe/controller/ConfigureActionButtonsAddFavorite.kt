/*
 * A stateless singleton function that, when invoked, asks a recipe model fragment to add to the
 * folder named Favorites.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

object ConfigureActionButtonsAddFavorite : Function1<RecipeModelFragment, Unit> {
    override fun invoke(it: RecipeModelFragment) {
        it.addToFolder("Favorites")
    }
}
