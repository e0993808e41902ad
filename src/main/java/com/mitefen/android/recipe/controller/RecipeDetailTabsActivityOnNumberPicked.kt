/*
 * Stores the picked integer and, when invoked, passes it to the recipe model fragment's
 * scaleRecipe; a pick of 3 becomes 3.0.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onNumberPicked]
 */
internal class RecipeDetailTabsActivityOnNumberPicked(private val number: Int)
    : Function1<RecipeModelFragment, kotlin.Unit> {

    override fun invoke(fragment: RecipeModelFragment) {
        fragment.scaleRecipe(number.toDouble())
    }

}
