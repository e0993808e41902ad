/*
 * Keeps the non-null note list and the edited note's position, then passes both to the notes
 * fragment's onListItemChanged every time it runs.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.notes.view.RecipeNotesViewFragment
import com.mitefen.android.recipe.model.api.PrivateNote
import java.util.ArrayList

/**
 * Refer to [RecipeDetailTabsActivity.onNoteEdited]
 */
internal class RecipeDetailTabsActivityOnNoteEditedNotesView(
    private val notes: ArrayList<PrivateNote>,
    private val position: Int
) : Function1<RecipeNotesViewFragment, Unit> {
    override fun invoke(fragment: RecipeNotesViewFragment) {
        fragment.onListItemChanged(notes, position)
    }
}
