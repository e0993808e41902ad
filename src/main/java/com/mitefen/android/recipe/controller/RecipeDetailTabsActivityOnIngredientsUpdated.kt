/*
 * Keeps a possibly null ingredient list captured at construction and hands it unchanged to the
 * overview fragment's onIngredientsChanged when invoked.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.Ingredient
import com.mitefen.android.recipe.view.RecipeOverviewViewFragment
import java.util.ArrayList

/**
 * Refer to [RecipeDetailTabsActivity.onIngredientsUpdated]
 */
internal class RecipeDetailTabsActivityOnIngredientsUpdated(private val ingredients: ArrayList<Ingredient>?)
    : Function1<RecipeOverviewViewFragment, kotlin.Unit> {
    override fun invoke(fragment: RecipeOverviewViewFragment) {
        // The same list reference goes out on every invocation, and a null list is passed along as
        // null.
        fragment.onIngredientsChanged(ingredients)
    }
}
