/*
 * Holds an editorial list with a start index and an item count, and passes all three to an
 * editorials view fragment when invoked.
 */
package com.mitefen.android

import com.mitefen.android.editorials.view.EditorialsViewFragment
import com.mitefen.android.spotlight.model.api.EditorialTile

import java.util.ArrayList

internal class AddEditorialTilesAction(private val editorialsList: ArrayList<EditorialTile>, private val startIndex: Int, private val itemCount: Int): (EditorialsViewFragment) -> Unit {

    override fun invoke(fragment: EditorialsViewFragment) {
        // The index and count are forwarded as given, with no check against the list's size.
        fragment.onListItemsAdded(editorialsList, startIndex, itemCount)
    }
}
