/*
 * Has no fields; applied to a private notes model fragment, it calls requestNotes on that
 * fragment.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.notes.model.PrivateNotesModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onNotesRequested]
 */
internal object RecipeDetailTabsActivityOnNotesRequested : Function1<PrivateNotesModelFragment, Unit> {
    override fun invoke(fragment: PrivateNotesModelFragment) {
        fragment.requestNotes()
    }
}
