/*
 * No position is kept here, unlike the notes-view counterpart; the overview fragment gets only the
 * whole, possibly null, list through onNotesChanged.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.PrivateNote
import com.mitefen.android.recipe.view.RecipeOverviewViewFragment
import java.util.ArrayList

/**
 * Refer to [RecipeDetailTabsActivity.onNoteEdited]
 */
internal class RecipeDetailTabsActivityOnNoteEditedOverview(
    private val notes: ArrayList<PrivateNote>?
) : Function1<RecipeOverviewViewFragment, Unit> {
    override fun invoke(fragment: RecipeOverviewViewFragment) {
        fragment.onNotesChanged(notes)
    }
}
