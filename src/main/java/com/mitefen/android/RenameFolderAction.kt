/*
 * Renames a folder on the folders model fragment from the item's folder name to a new name.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.model.MyFoldersModelFragment

internal class RenameFolderAction(private val item: FolderListItem, private val newName: String) : (MyFoldersModelFragment) -> Unit {

    override fun invoke(fragment: MyFoldersModelFragment) {
        // The old name is read when the action runs, not when it is built.
        val oldFolderName = item.folder.name
        fragment.renameFolder(oldFolderName, newName)
    }
}
