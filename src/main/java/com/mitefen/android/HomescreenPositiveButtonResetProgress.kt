/*
 * Stateless singleton that calls resetProgressBar on the BrowseFoldersViewFragment it is invoked
 * with.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment

internal object HomescreenPositiveButtonResetProgress : Function1<BrowseFoldersViewFragment, Unit> {
    override fun invoke(it: BrowseFoldersViewFragment) {
        it.resetProgressBar()
    }
}
