/*
 * Tells the browse folders view fragment to update its progress when invoked.
 */
package com.mitefen.android

import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment

internal object UpdateProgressAction : (BrowseFoldersViewFragment) -> Unit {

    override fun invoke(it: BrowseFoldersViewFragment) {
        it.updateProgress()
    }
}
