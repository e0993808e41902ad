/*
 * Holds a folder item list and an index, and when invoked it tells the folder selection bottom
 * sheet that an item was removed at that index. The index is not checked here.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.view.FolderSelectionBottomSheetFragment

class FolderListItemRemovedAction( private val list: ArrayList<FolderListItem>, private val index : Int) :
    Function1<FolderSelectionBottomSheetFragment, Unit> {
    override fun invoke(it: FolderSelectionBottomSheetFragment) {
        it.onListItemRemoved(list, index)
    }
}
