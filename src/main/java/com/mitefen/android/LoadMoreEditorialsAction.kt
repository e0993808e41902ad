/*
 * Asks the editorials model fragment to load more editorials when invoked.
 */
package com.mitefen.android

import com.mitefen.android.editorials.model.EditorialsModelFragment

internal object LoadMoreEditorialsAction: (EditorialsModelFragment) -> Unit {

    override fun invoke(it: EditorialsModelFragment) {
        it.loadMoreEditorials()
    }
}
