/*
 * Takes a recipe model fragment and calls its loadMoreImages method, carrying no captured state of
 * its own.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onPagingEndReached]
 */
internal object RecipeDetailTabsActivityOnPagingEndReached : Function1<RecipeModelFragment, kotlin.Unit> {
    override fun invoke(fragment: RecipeModelFragment) {
        fragment.loadMoreImages()
    }
}
