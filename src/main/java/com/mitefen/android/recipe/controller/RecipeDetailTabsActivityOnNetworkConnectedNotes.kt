/*
 * Takes a private notes model fragment and calls refreshNotes on it, not requestNotes; the object
 * keeps no state.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.notes.model.PrivateNotesModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onNetworkConnected]
 */
internal object RecipeDetailTabsActivityOnNetworkConnectedNotes : Function1<PrivateNotesModelFragment, Unit> {
    override fun invoke(fragment: PrivateNotesModelFragment) {
        fragment.refreshNotes()
    }
}
