/*
 * Stateless singleton that calls getVideos on the VideosModelFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.videos.model.VideosModelFragment

internal object HomescreenListRequestedVideos : Function1<VideosModelFragment, Unit> {
    override fun invoke(it: VideosModelFragment) {
        it.getVideos()
    }
}
