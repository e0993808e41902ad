/*
 * Holds a folder item list and, when invoked on the folder selection bottom sheet, passes the
 * whole list to its list-changed handler.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.view.FolderSelectionBottomSheetFragment

class FolderListChangedAction( private val list: ArrayList<FolderListItem>) :
    Function1<FolderSelectionBottomSheetFragment, Unit> {
    override fun invoke(it: FolderSelectionBottomSheetFragment) {
        it.onListChanged(list)
    }
}
