/*
 * Captures folder sections and hands the whole list, with no index, to onListChanged of the
 * BrowseFoldersViewFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment
import com.mitefen.android.util.list.Section

import java.util.ArrayList

internal class HomescreenFolderSectionsChanged(
    private val folderSections: ArrayList<Section<FolderListItem>>
) : Function1<BrowseFoldersViewFragment, Unit> {
    override fun invoke(it: BrowseFoldersViewFragment) {
        it.onListChanged(folderSections)
    }
}
