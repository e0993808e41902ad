/*
 * Handles the result of the access check for adding a new private note. When access is granted,
 * the text typed in the entry dialog is saved through the notes model fragment. Otherwise the
 * activity is asked to prompt for an account or a Pro upgrade.
 */
package com.mitefen.android.recipe.controller

import android.content.Intent

import com.mitefen.android.R
import com.mitefen.android.base.TextEntryDialogFragment
import com.mitefen.android.notes.model.PrivateNotesModelFragment
import com.mitefen.android.util.MiteFenAccountUtils

class AddNoteAccountAuthorization(
    private val modelFragment: PrivateNotesModelFragment,
    private val textEntryDialogFragment: TextEntryDialogFragment,
    private val activity: RecipeDetailTabsActivity
) : MiteFenAccountUtils.AuthorizationListener {

    override fun onAuthorized(remoteConfigParameterString: String) {
        modelFragment.addNote(textEntryDialogFragment.enteredText)
    }

    override fun onAccountRequired(remoteConfigParameterString: String) {
        val intent = Intent()
        // The typed text goes into the Intent under "NoteToAdd" so the note is not lost while the
        // user signs in or upgrades.
        intent.putExtra("NoteToAdd", textEntryDialogFragment.enteredText)
        activity.onAccountRequired(R.integer.notes_upgrade_required, intent)
    }

    override fun onProRequired(remoteConfigParameterString: String) {
        val intent = Intent()
        intent.putExtra("NoteToAdd", textEntryDialogFragment.enteredText)
        activity.onProRequired(R.integer.notes_upgrade_required, "Notes", intent)
    }
}
