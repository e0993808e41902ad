/*
 * Stateless singleton that calls cancelRefresh on the BrowseFoldersViewFragment it is invoked
 * with.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment

internal object HomescreenNegativeButtonClicked : Function1<BrowseFoldersViewFragment, Unit> {
    override fun invoke(it: BrowseFoldersViewFragment) {
        it.cancelRefresh()
    }
}
