/*
 * Keeps a non-null list of private notes and passes it to the overview fragment's onNotesChanged,
 * so this path never sends null.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.api.PrivateNote
import com.mitefen.android.recipe.view.RecipeOverviewViewFragment
import java.util.ArrayList

/**
 * Refer to [RecipeDetailTabsActivity.onNotesUpdated]
 */
internal class RecipeDetailTabsActivityOnNotesUpdatedOverview(
    private val privateNotes: ArrayList<PrivateNote>
) : Function1<RecipeOverviewViewFragment, Unit> {
    override fun invoke(fragment: RecipeOverviewViewFragment) {
        fragment.onNotesChanged(privateNotes)
    }
}
