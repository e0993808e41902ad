/*
 * Each call on this stateless object takes a private notes model fragment and calls its
 * requestNotes method.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.notes.model.PrivateNotesModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onListRequested]
 */
internal object RecipeDetailTabsActivityOnListRequestedNotes : Function1<PrivateNotesModelFragment, Unit> {
    override fun invoke(fragment: PrivateNotesModelFragment) {
        fragment.requestNotes()
    }
}
