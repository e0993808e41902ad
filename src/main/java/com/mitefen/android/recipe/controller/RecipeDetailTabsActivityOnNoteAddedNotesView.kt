/*
 * Captures the full note list and the position of the newly added note, then hands both to the
 * notes fragment's onListItemAdded on each call.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.notes.view.RecipeNotesViewFragment
import com.mitefen.android.recipe.model.api.PrivateNote
import java.util.ArrayList

/**
 * Refer to [RecipeDetailTabsActivity.onNoteAdded]
 */
internal class RecipeDetailTabsActivityOnNoteAddedNotesView(
    private val notes: ArrayList<PrivateNote>,
    private val position: Int
) : Function1<RecipeNotesViewFragment, Unit> {
    override fun invoke(fragment: RecipeNotesViewFragment) {
        fragment.onListItemAdded(notes, position)
    }
}
