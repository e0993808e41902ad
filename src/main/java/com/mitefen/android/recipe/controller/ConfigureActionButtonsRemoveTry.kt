/*
 * A stateless singleton function that, when invoked, asks a recipe model fragment to remove from
 * the folder named Try.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

object ConfigureActionButtonsRemoveTry : Function1<RecipeModelFragment, Unit> {
    override fun invoke(it: RecipeModelFragment) {
        it.removeFromFolder("Try")
    }
}
