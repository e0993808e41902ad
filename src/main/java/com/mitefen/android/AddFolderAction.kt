/*
 * Checks the text typed into a view and either adds it as a new folder on the folders model
 * fragment or shows a short snackbar on the main content layout.
 */
package com.mitefen.android

import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.mitefen.android.myrecipes.model.MyFoldersModelFragment
import com.mitefen.android.util.ui.Utils
import com.google.android.material.snackbar.Snackbar

internal class AddFolderAction(private val view: TextView, private val activity: HomescreenActivity): (MyFoldersModelFragment) -> Unit {

    override fun invoke(it: MyFoldersModelFragment) {
        // A name with special characters is rejected without calling the fragment, and the text
        // stays in the view so the user can edit it.
        if (Utils.hasSpecialCharacters(view.text)) {
            val layout = activity.findViewById<CoordinatorLayout>(R.id.mainContent)
            Utils.showSnackbar(layout, activity.getString(R.string.invalid_folder_characters), Snackbar.LENGTH_SHORT, null, null, null)
        } else {
            it.addFolder(view.text.toString())
            // The field is cleared only on the add path.
            view.text = null
        }
    }
}
