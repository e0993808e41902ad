/*
 * Stateless singleton that calls getEditorials on the EditorialsModelFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.editorials.model.EditorialsModelFragment

internal object HomescreenListRequestedEditorials : Function1<EditorialsModelFragment, Unit> {
    override fun invoke(it: EditorialsModelFragment) {
        it.getEditorials()
    }
}
