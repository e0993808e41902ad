/*
 * Bundles a video tile list with a start and an end index and forwards all three unchanged to
 * VideosViewFragment.onListItemsAdded; it checks no ranges itself.
 */
package com.mitefen.android

import com.mitefen.android.spotlight.model.api.VideoTile
import com.mitefen.android.videos.view.VideosViewFragment

import java.util.ArrayList

/** Invoker to add more tiles to the view */
internal class OnVideosTilesAdded(
    private val videosList: ArrayList<VideoTile>,
    private val startIndex: Int,
    private val endIndex: Int
) : (VideosViewFragment) -> Unit {

    override fun invoke(fragment: VideosViewFragment) = fragment.onListItemsAdded(videosList, startIndex, endIndex)
}
