package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.model.RecipeModelFragment

/**
 * An update request for prep overview was made
 *
 */

internal object PrepOverviewInfoUpdateRequest : Function1<RecipeModelFragment, Unit> {
    /**
     * Holds no state, so one shared object serves every prep overview request.
     */
    override fun invoke(it: RecipeModelFragment) {
        it.requestPrepOverview()
    }
}
