/*
 * Saves a private note through the notes model fragment. An existing note gets the dialog's text
 * and is edited. A new note is added only after the remote config repository authorizes the
 * feature through AddNoteAccountAuthorization.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.base.TextEntryDialogFragment
import com.mitefen.android.notes.model.PrivateNotesModelFragment
import com.mitefen.android.recipe.model.api.PrivateNote
import com.mitefen.android.social.personalization.Injection

internal class AddNoteToModel(
    private val note: PrivateNote?,
    private val textEntryDialogFragment: TextEntryDialogFragment,
    private val activity: RecipeDetailTabsActivity
) : Function1<PrivateNotesModelFragment, Unit> {

    override fun invoke(modelFragment: PrivateNotesModelFragment) {
        // Only new notes go through the access check; edits are applied directly.
        if (note != null) {
            // The passed-in note object itself is changed before editNote, so any other holder of
            // that reference sees the new text.
            note.notes = textEntryDialogFragment.enteredText
            modelFragment.editNote(note)
        } else {
            Injection.provideRemoteConfigRepository()
                .authorizeFeatureAccess(
                    "add_recipe_notes_requirement",
                    AddNoteAccountAuthorization(
                        modelFragment, textEntryDialogFragment,
                        activity
                    )
                )
        }
    }
}
