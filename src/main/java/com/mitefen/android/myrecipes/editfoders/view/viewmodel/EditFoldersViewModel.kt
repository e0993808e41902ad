/*
 * Supplies the edit-folders screen with folders read through the app database's folder DAO. It
 * loads them once at construction and again on each request for list items. If the database is
 * absent, the DAO is null and no folders come back.
 */
package com.mitefen.android.myrecipes.editfoders.view.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.myrecipes.editfoders.view.repository.EditFoldersRepository
import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.model.api.Folder

class EditFoldersViewModel(application: Application) : AndroidViewModel(application){

    val foldersDao = MiteFenApplication.INSTANCE.appDatabase?.folderDao()
    val repository = EditFoldersRepository(foldersDao)
    @JvmField
    var allFoldersForEdit: List<Folder>? = null

    init {
        allFoldersForEdit = getAllFoldersForEdit()
    }


    /**
     * Queries the DAO again instead of reusing the init result, which also refreshes
     * allFoldersForEdit. It wraps each Folder in a FolderListItem in the same order; a null result
     * gives an empty list.
     */
    fun getAllFolderListItems(): MutableList<FolderListItem> {
        val folderItems: MutableList<FolderListItem> = mutableListOf()

        allFoldersForEdit = getAllFoldersForEdit()
        allFoldersForEdit?.let {
            for (folder in it){
                val folderItem = FolderListItem(folder)
                folderItems.add(folderItem)
            }
        }

        return folderItems
    }

    fun getAllFoldersForEdit():List<Folder>?{
        return foldersDao?.getAllFoldersForEdit()
    }
}
