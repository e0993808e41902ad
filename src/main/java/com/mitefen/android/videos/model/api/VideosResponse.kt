package com.mitefen.android.videos.model.api

import com.mitefen.android.spotlight.model.api.VideoTile
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One page of recipe video tiles from recipe/videos. Null when the page holds none.
 */
class VideosResponse {
    @Expose @SerializedName("Results") var videos: List<VideoTile>? = null
}
