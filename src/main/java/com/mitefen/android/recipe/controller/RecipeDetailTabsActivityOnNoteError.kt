/*
 * Reports a note failure to the overview fragment by calling onNotesChanged with null in place of
 * a list.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.view.RecipeOverviewViewFragment

/**
 * Refer to [RecipeDetailTabsActivity.onNoteError]
 */
internal object RecipeDetailTabsActivityOnNoteError : Function1<RecipeOverviewViewFragment, Unit> {
    override fun invoke(fragment: RecipeOverviewViewFragment) {
        fragment.onNotesChanged(null)
    }
}
