/*
 * Passes a recipe's bookmark URL, instructions and private flag to the instructions view fragment
 * when invoked.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.view.RecipeInstructionsViewFragment

/**
 *  Instructions update completed
 *
 */
internal class InstructionsUpdated(private val recipe: RecipeDetail) : ((RecipeInstructionsViewFragment) -> Unit) {
    override fun invoke(it: RecipeInstructionsViewFragment) {
        // The fields are read from the recipe when invoke runs, not when the object is built.
        it.onInstructionsChanged(recipe.bookmarkURL, recipe.instructions, recipe.isPrivate)
    }
}
