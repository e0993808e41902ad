/*
 * Callbacks from the folder-editing list to its host: delete, confirmed rename, and warnings for
 * invalid or duplicate names.
 */
package com.mitefen.android.myrecipes.editfoders.view

import com.mitefen.android.myrecipes.model.FolderListItem

interface EditFoldersListener {
    fun onDeleteClicked(folderBasedListItem: FolderListItem?)
    fun onEditDoneClicked(folderBasedListItem: FolderListItem?)
    fun onFolderNameRestrictions(isNameEmpty : Boolean)
    fun onSameFolderName()
}
