/*
 * Captures a folder-section list and an index, then passes both to onListItemAdded of whichever
 * BrowseFoldersViewFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment
import com.mitefen.android.util.list.Section

import java.util.ArrayList

internal class HomescreenFolderSectionItemAdded(
    private val folderSections: ArrayList<Section<FolderListItem>>,
    private val index: Int
) : Function1<BrowseFoldersViewFragment, Unit> {
    override fun invoke(it: BrowseFoldersViewFragment) {
        it.onListItemAdded(folderSections, index)
    }
}
