/*
 * Holds one private note from construction and, when invoked on a notes model fragment, asks that
 * fragment to delete the note.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.notes.model.PrivateNotesModelFragment
import com.mitefen.android.recipe.model.api.PrivateNote

class DeletePrivateNoteAction( private val note: PrivateNote) :
    Function1<PrivateNotesModelFragment, Unit> {
    override fun invoke(it: PrivateNotesModelFragment) {
        it.deleteNote(note)
    }
}
