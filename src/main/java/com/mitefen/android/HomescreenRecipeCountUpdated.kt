/*
 * Carries one recipe count and passes it to onRecipeCountChanged of the BrowseFoldersViewFragment
 * it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment

internal class HomescreenRecipeCountUpdated(private val recipeCount: Int) : Function1<BrowseFoldersViewFragment, Unit> {
    override fun invoke(it: BrowseFoldersViewFragment) {
        it.onRecipeCountChanged(recipeCount)
    }
}
