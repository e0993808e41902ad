/*
 * Captures a bookmark URL, the instruction text and a privacy flag, then forwards all three in
 * that order to the instructions fragment's onInstructionsChanged.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.view.RecipeInstructionsViewFragment

/**
 * Refer to [RecipeDetailTabsActivity.onInstructionsUpdated]
 */
internal class RecipeDetailTabsActivityOnInstructionsUpdated(
    private val bookmarkUrl: String?,
    private val instructions: String?,
    private val isPrivate: Boolean
) : Function1<RecipeInstructionsViewFragment, Unit> {
    override fun invoke(fragment: RecipeInstructionsViewFragment) {
        // Either string may be null here, while isPrivate is always a concrete Boolean.
        fragment.onInstructionsChanged(bookmarkUrl, instructions, isPrivate)
    }
}
