/*
 * Holds a possibly null note list and the added note's position, and forwards both unchanged to
 * the overview fragment's onNoteAdded when invoked.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.PrivateNote
import com.mitefen.android.recipe.view.RecipeOverviewViewFragment
import java.util.ArrayList

/**
 * Refer to [RecipeDetailTabsActivity.onNoteAdded]
 */
internal class RecipeDetailTabsActivityOnNoteAddedOverview(
    private val notes: ArrayList<PrivateNote>?,
    private val position: Int
) : Function1<RecipeOverviewViewFragment, Unit> {
    override fun invoke(fragment: RecipeOverviewViewFragment) {
        fragment.onNoteAdded(notes, position)
    }
}
