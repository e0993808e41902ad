package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.view.RecipeOverviewViewFragment
import kotlin.jvm.internal.Lambda

/**
 * Refer to [RecipeDetailTabsActivity.onNoteError]
 */
internal object RecipeDetailTabsActivityOnNoteError : Lambda<Unit>(1),
        Function1<RecipeOverviewViewFragment, Unit> {
    /**
     * On a note error the overview receives null instead of a notes list.
     */
    override fun invoke(fragment: RecipeOverviewViewFragment) {
        fragment.onNotesChanged(null)
    }
}
