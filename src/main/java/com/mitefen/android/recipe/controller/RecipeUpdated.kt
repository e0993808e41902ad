/*
 * Hands the updated recipe detail to the review detail dialog fragment when invoked. The fragment
 * gets the same object held here.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.view.RecipeReviewDetailRecyclerViewDialogFragment

/**
 * Recipe was updated
 *
 */

internal class RecipeUpdated(private val recipe: RecipeDetail) : ((RecipeReviewDetailRecyclerViewDialogFragment) -> Unit) {
    override fun invoke(it: RecipeReviewDetailRecyclerViewDialogFragment) {
        it.onRecipeChanged(recipe)
    }
}
