/*
 * Lets an EditorialsModelFragment reload its editorials when this object is invoked as a function.
 */
package com.mitefen.android

import com.mitefen.android.editorials.model.EditorialsModelFragment

internal object OnRefreshEditorials : (EditorialsModelFragment) -> Unit {
    override fun invoke(fragment: EditorialsModelFragment) = fragment.refreshEditorials()
}
