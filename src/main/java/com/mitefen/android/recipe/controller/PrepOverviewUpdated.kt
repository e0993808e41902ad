/*
 * Forwards total minutes, servings and the original serving unit to the overview view fragment
 * when invoked.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.view.RecipeOverviewViewFragment

/**
 * Prep overview was updated
 *
 */

internal class PrepOverviewUpdated(
    private val totalMinutes: Int,
    private val servings: Double,
    private val originalServingUnit: String?) : ((RecipeOverviewViewFragment) -> Unit) {
    override fun invoke(it: RecipeOverviewViewFragment) {
        // originalServingUnit may be null and is passed through unchanged.
        it.onPrepOverviewChanged(totalMinutes, servings, originalServingUnit)
    }
}
