/*
 * A stateless singleton function that, when invoked, asks a recipe model fragment to add to the
 * folder named Try.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

object ConfigureActionButtonsAddTry : Function1<RecipeModelFragment, Unit> {
    override fun invoke(it: RecipeModelFragment) {
        it.addToFolder("Try")
    }
}
