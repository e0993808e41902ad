package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment
import kotlin.jvm.internal.Lambda

/**
 * Refer to [RecipeDetailTabsActivity.onInstructionsRequested]
 */
internal object RecipeDetailTabsActivityOnInstructionsRequested : Lambda<Unit>(1),
        Function1<RecipeModelFragment, Unit> {
    /**
     * Holds no state, so this single object is reused for every instructions request.
     */
    override fun invoke(fragment: RecipeModelFragment) {
        fragment.requestInstructions()
    }
}
