/*
 * Handles the buttons of the private-note entry dialog. A positive click with text hands an
 * AddNoteToModel action to the fragment tagged "PrivateNotesModelFragmentTag". The negative button
 * does nothing.
 */
package com.mitefen.android.recipe.controller

import android.text.TextUtils

import com.mitefen.android.R
import com.mitefen.android.base.BaseDialogFragment
import com.mitefen.android.base.TextEntryDialogFragment
import com.mitefen.android.recipe.model.api.PrivateNote
import com.mitefen.android.util.ui.performActionOnFragment

class AddNoteDialogListener(
    private val textEntryDialogFragment: TextEntryDialogFragment,
    private val activity: RecipeDetailTabsActivity,
    private val note: PrivateNote?
) : BaseDialogFragment.DialogFragmentListener {

    override fun onPositiveButtonClicked(tag: String) {
        // TextUtils.isEmpty treats null and "" alike: an error is set on the dialog and nothing is
        // saved.
        if (TextUtils.isEmpty(textEntryDialogFragment.enteredText)) {
            textEntryDialogFragment.setError(activity.getString(R.string.recipe_note_add_error))
            return
        }

        activity.performActionOnFragment(
            AddNoteToModel(
                note, textEntryDialogFragment,
                activity
            ), "PrivateNotesModelFragmentTag"
        )
    }

    override fun onNegativeButtonClicked(tag: String) {
    }
}
