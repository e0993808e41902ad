/*
 * Captures a non-null list of private notes and, each time it is invoked, hands the whole list to
 * the notes fragment's onListChanged.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.notes.view.RecipeNotesViewFragment
import com.mitefen.android.recipe.model.api.PrivateNote
import java.util.ArrayList

/**
 * Refer to [RecipeDetailTabsActivity.onNotesUpdated]
 */
internal class RecipeDetailTabsActivityOnNotesUpdatedNotesView(
    private val privateNotes: ArrayList<PrivateNote>
) : Function1<RecipeNotesViewFragment, Unit> {
    override fun invoke(fragment: RecipeNotesViewFragment) {
        fragment.onListChanged(privateNotes)
    }
}
