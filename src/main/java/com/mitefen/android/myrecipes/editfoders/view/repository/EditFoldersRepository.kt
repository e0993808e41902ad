/*
 * Reads both folder lists from the DAO once, at construction; a null DAO leaves both lists null.
 */
package com.mitefen.android.myrecipes.editfoders.view.repository

import com.mitefen.android.myrecipes.model.api.Folder

class EditFoldersRepository(folderDao: Folder.FolderDao?) {

    val allFolders: List<Folder>? = folderDao?.allFolders

    val allFoldersForEdit: List<Folder>? = folderDao?.allFoldersForEdit
}
