package com.mitefen.android.recipe.controller

import com.mitefen.android.recipe.view.RecipeNutritionViewFragment

/**
 * Holds no state; its behaviour is the same as the other upgrade objects.
 */
object OnActivityResultNotesUpgrade : Function1<RecipeNutritionViewFragment, Unit> {
    override fun invoke(it: RecipeNutritionViewFragment) {
        it.onUpgradedUserLevel()
    }
}
