/*
 * Passes a whole editorial list to the editorials view fragment as a change, unlike the add
 * action, which passes a range.
 */
package com.mitefen.android

import com.mitefen.android.editorials.view.EditorialsViewFragment
import com.mitefen.android.spotlight.model.api.EditorialTile

import java.util.ArrayList

internal class UpdateEditorialTilesAction(private val editorialsList: ArrayList<EditorialTile>): (EditorialsViewFragment) -> Unit {

    override fun invoke(fragment: EditorialsViewFragment) {
        fragment.onListChanged(editorialsList)
    }
}
