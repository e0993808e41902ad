package com.mitefen.android

import com.mitefen.android.spotlight.model.api.VideoTile
import com.mitefen.android.videos.view.VideosViewFragment

import java.util.ArrayList

/** Invoker to refresh video view with new list of tiles */
internal class OnVideosTilesUpdated(
    private val videosList: ArrayList<VideoTile>
) : (VideosViewFragment) -> Unit {

    /**
     * Hands the whole new video list to the view in place of what it showed.
     */
    override fun invoke(fragment: VideosViewFragment) {
        fragment.onListChanged(videosList)
    }
}
