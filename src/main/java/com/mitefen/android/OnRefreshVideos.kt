package com.mitefen.android

import com.mitefen.android.videos.model.VideosModelFragment

/** Invoker to refresh video data */
internal object OnRefreshVideos : (VideosModelFragment) -> Unit {
    /**
     * Stateless, so any number of queued video refreshes reuse this one object.
     */
    override fun invoke(fragment: VideosModelFragment) = fragment.refreshVideos()
}
