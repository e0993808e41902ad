package com.mitefen.android

import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.spotlight.view.SpotlightViewFragment

import java.util.ArrayList

/** Invoker to refresh spotlight view with new list of tiles */
internal class OnSpotlightTilesUpdated(
    private val spotlightList: ArrayList<Tile>
) : (SpotlightViewFragment) -> Unit {

    /**
     * Replaces the whole list at once, unlike the added and changed invokers, which name a range
     * or index.
     */
    override fun invoke(fragment: SpotlightViewFragment) {
        fragment.onListChanged(spotlightList)
    }
}
