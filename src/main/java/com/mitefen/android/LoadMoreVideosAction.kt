/*
 * Asks the videos model fragment to load more videos when invoked.
 */
package com.mitefen.android

import com.mitefen.android.videos.model.VideosModelFragment

internal object LoadMoreVideosAction : (VideosModelFragment) -> Unit {

    override fun invoke(it: VideosModelFragment) {
        it.loadMoreVideos()
    }
}
