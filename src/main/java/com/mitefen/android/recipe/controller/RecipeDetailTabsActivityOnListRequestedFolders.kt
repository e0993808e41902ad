/*
 * A single shared object with no arguments or captured state; applied to a folder-browsing model
 * fragment, it calls requestFolders on it.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.myrecipes.model.BrowseFoldersModelFragment

/**
 * Refer to [RecipeDetailTabsActivity.onListRequested]
 */
internal object RecipeDetailTabsActivityOnListRequestedFolders : Function1<BrowseFoldersModelFragment, Unit> {
    override fun invoke(fragment: BrowseFoldersModelFragment) {
        fragment.requestFolders()
    }
}
