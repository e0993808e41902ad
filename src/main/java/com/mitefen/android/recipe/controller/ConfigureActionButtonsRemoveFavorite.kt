/*
 * A stateless singleton function that, when invoked, asks a recipe model fragment to remove from
 * the folder named Favorites.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

object ConfigureActionButtonsRemoveFavorite : Function1<RecipeModelFragment, Unit> {
    override fun invoke(it: RecipeModelFragment) {
        it.removeFromFolder("Favorites")
    }
}
