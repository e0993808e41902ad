/*
 * Holds the selected folder items and, when invoked with a MyFoldersModelFragment, asks it to
 * remove them; the list is kept by reference, not copied.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.model.MyFoldersModelFragment

import java.util.ArrayList

internal class OnRemoveItemsClicked(
    private val selectedItems: ArrayList<FolderListItem>
) : (MyFoldersModelFragment) -> Unit {
    override fun invoke(fragment: MyFoldersModelFragment) = fragment.removeFolders(selectedItems)
}
