/*
 * Stateless singleton that calls cancelRefresh on the given BrowseFoldersViewFragment, the same
 * call HomescreenNegativeButtonClicked makes.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment

internal object HomescreenPositiveButtonCancelRefresh : Function1<BrowseFoldersViewFragment, Unit> {
    override fun invoke(it: BrowseFoldersViewFragment) {
        it.cancelRefresh()
    }
}
