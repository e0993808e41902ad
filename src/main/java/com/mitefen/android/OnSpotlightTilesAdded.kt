/*
 * Bundles a tile list with a start and an end index and forwards all three unchanged to
 * SpotlightViewFragment.onListItemsAdded; it checks no ranges itself.
 */
package com.mitefen.android

import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.spotlight.view.SpotlightViewFragment

import java.util.ArrayList

/** Invoker to add more tiles to the view */
internal class OnSpotlightTilesAdded(
    private val tiles: ArrayList<Tile>,
    private val startIndex: Int,
    private val endIndex: Int
) : (SpotlightViewFragment) -> Unit {

    override fun invoke(fragment: SpotlightViewFragment) = fragment.onListItemsAdded(tiles, startIndex, endIndex)
}
