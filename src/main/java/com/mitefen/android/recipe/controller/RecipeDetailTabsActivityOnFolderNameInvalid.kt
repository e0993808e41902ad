/*
 * Holds a possibly null error string captured at construction and, when applied to a folder
 * selection fragment, passes that same string to its onFolderNameError.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.myrecipes.view.FolderSelectionBottomSheetFragment

/**
 * Refer to [RecipeDetailTabsActivity.onFolderNameInvalid]
 */
internal class RecipeDetailTabsActivityOnFolderNameInvalid(private val error: String?)
    : Function1<FolderSelectionBottomSheetFragment, kotlin.Unit> {

    override fun invoke(fragment: FolderSelectionBottomSheetFragment) {
        fragment.onFolderNameError(error)
    }

}
