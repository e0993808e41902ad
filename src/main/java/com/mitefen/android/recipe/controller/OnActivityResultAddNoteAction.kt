/*
 * Holds note text given at construction and, when invoked on a notes model fragment, asks that
 * fragment to add it as a note.
 */
package com.mitefen.android.recipe.controller

import com.mitefen.android.notes.model.PrivateNotesModelFragment

class OnActivityResultAddNoteAction( private val note: String) :
    Function1<PrivateNotesModelFragment, Unit> {
    override fun invoke(model: PrivateNotesModelFragment) {
        model.addNote(note)
    }
}
