/*
 * Holds a tile list and the position of the changed entry, then passes both to the view fragment's
 * onListItemChanged when invoked.
 */
package com.mitefen.android

import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.spotlight.view.SpotlightViewFragment

import java.util.ArrayList

/** Invoker to notify a [Tile] has changed */
internal class OnSpotlightTileChanged(
    private val tiles: ArrayList<Tile>,
    private val position: Int
) : (SpotlightViewFragment) -> Unit {

    override fun invoke(fragment: SpotlightViewFragment) = fragment.onListItemChanged(tiles, position)
}
