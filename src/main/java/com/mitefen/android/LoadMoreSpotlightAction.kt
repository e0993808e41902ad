/*
 * Asks the spotlight model fragment to load more items when invoked.
 */
package com.mitefen.android

import com.mitefen.android.spotlight.model.SpotlightModelFragment

internal object LoadMoreSpotlightAction: (SpotlightModelFragment) -> Unit {

    override fun invoke(fragment: SpotlightModelFragment) {
        fragment.loadMore()
    }
}
