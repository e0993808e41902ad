/*
 * Loads a paged list of video tiles and a separate promo header tile through authenticated Volley
 * Gson requests, merges them into one list, and reports changes to the host activity through
 * VideosModelListener. onResume starts both loads when no tiles exist yet, and refreshVideos first
 * clears the paging state, the tiles and any stored error. Page responses go from onResponse to
 * addVideos and then removeInvalidTiles before reaching the listener. The promo response inserts
 * or replaces the tile at index 0. An error goes to an attached listener, or is held until
 * getVideos replays it.
 */
package com.mitefen.android.videos.model

import android.app.Activity
import android.os.Bundle
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseFragment
import com.mitefen.android.network.gson.RuntimeTypeAdapterFactory
import com.mitefen.android.network.request.CachingPolicy
import com.mitefen.android.network.request.GsonRequest
import com.mitefen.android.network.request.RequestParameters
import com.mitefen.android.network.utils.VolleyUtils
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.spotlight.model.api.VideoTile
import com.mitefen.android.videos.model.api.VideosPagingRequest
import com.mitefen.android.videos.model.api.VideosResponse
import com.google.gson.reflect.TypeToken
import icepick.State
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

class VideosModelFragment : BaseFragment(), Response.Listener<VideosResponse>, Response.ErrorListener {
    private var listener: VideosModelListener? = null
    /**
     * Holds an error message that arrived while no listener was attached; sendErrorUpdate sets it,
     * getVideos replays it, and onResponse and refreshVideos clear it.
     */
    private var error: String? = null

    @State
    private var videosPagingRequest: VideosPagingRequest? = null

    @State
    private var tiles: ArrayList<VideoTile>? = null

    override fun onAttach(activity: Activity) {
        try {
            // The cast fails when the activity does not implement VideosModelListener, and the
            // exception is rethrown naming the activity; the listener is set before super.onAttach
            // runs.
            listener = activity as VideosModelListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement VideosModelListener")
        }

        super.onAttach(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sends the tiles restored into the @State field, or an empty list, so the host can draw
        // straight away.
        listener?.onVideosTilesUpdated(tiles ?: ArrayList())
    }

    override fun onResume() {
        super.onResume()
        // Null tiles mean nothing has loaded yet, so resuming after data has arrived does not
        // fetch again.
        if (tiles == null) {
            loadMoreVideos()
            loadHeaderVideo()
        }
    }

    fun refreshVideos() {
        // Dropping the pager makes loadMoreVideos start again from a fresh request, and dropping
        // tiles makes the next addVideos send a full update.
        videosPagingRequest = null
        tiles = null
        error = null
        loadMoreVideos()
        loadHeaderVideo()
    }

    fun loadHeaderVideo() {
        // A successful response goes to onPromoVideoResponse, and a failure goes to this
        // fragment's onErrorResponse.
        val promoVideoRequestBuilder = RequestParameters.Builder<VideoTile>(Request.Method.GET, "recipe/videos/videolist-promo", promoVideoResponseType, Response.Listener { tile -> onPromoVideoResponse(tile) }, this)
            .setCachingPolicy(cachingPolicy)
        // If building the authenticated request throws, the failure is reported through
        // onErrorResponse and nothing is queued.
        val request = try {
            GsonRequest<VideoTile>(promoVideoRequestBuilder.buildMiteFenAuthenticated())
        } catch (ex: Exception) {
            onErrorResponse(VolleyError(ex))
            return
        }

        request.priority = Request.Priority.IMMEDIATE
        MiteFenApplication.addToRequestQueue(request, "GetPromoVideoRequest")
    }

    fun loadMoreVideos() {
        // The first call creates a pager for the base path and stores it. Later calls call
        // nextPage on the stored pager. If nextPage returns null, a new pager replaces the stored
        // one.
        videosPagingRequest?.nextPage() ?: VideosPagingRequest(null, "recipe/videos").also {
            videosPagingRequest = it
        }

        // VIDEO_TYPE_FACTORY lets Gson build a VideoTile for each Tile whose TileType field is
        // RecipeVideo.
        val requestBuilder = RequestParameters.Builder<VideosResponse>(Request.Method.GET, videosPagingRequest?.url, videosResponseType, this, this)
            .addUrlParameters(videosPagingRequest?.parameters)
            .setTypeAdapterFactory(VIDEO_TYPE_FACTORY)
            .setCachingPolicy(cachingPolicy)
        val request = try {
            GsonRequest<VideosResponse>(requestBuilder.buildMiteFenAuthenticated())
        } catch (ex: Exception) {
            onErrorResponse(VolleyError(ex))
            return
        }

        request.priority = Request.Priority.IMMEDIATE
        // The page number in the tag lets onDestroy cancel each page's request by name.
        MiteFenApplication.addToRequestQueue(request, "GetVideosRequest" + videosPagingRequest?.pageNumber)
    }

    fun addVideos(newTiles: List<VideoTile>) {
        // A null list marks the first page after creation or refresh, so the listener gets a full
        // update rather than an inserted range.
        val notifyOfFullUpdate = tiles == null
        if (tiles == null) {
            tiles = ArrayList(newTiles.size)
        }

        // Only ArrayList input is kept; any other list is treated as empty
        val filteredVideos = removeInvalidTiles(newTiles as? ArrayList ?: ArrayList())
        this.tiles?.ensureCapacity(this.tiles?.size?.plus(filteredVideos.size) ?: 0)
        this.tiles?.addAll(filteredVideos)
            ?: return // If we still don't have tiles then there's no point continuing

        listener.let { nonOptionalListener ->
            if (notifyOfFullUpdate) {
                nonOptionalListener?.onVideosTilesUpdated(tiles ?: ArrayList())
            } else if (nonOptionalListener != null) {
                try {
                    // Failures of the listener while adding tiles are ignored.
                    nonOptionalListener.onVideosTilesAdded(tiles ?: arrayListOf(), (tiles?.size ?: 0) - filteredVideos.size, filteredVideos.size)
                } catch (ex: Exception) {
                }
            }
        }
    }

    /**
     * This method removes all invalid tiles from the list of tiles.
     */
    fun removeInvalidTiles(newTiles: List<VideoTile>): ArrayList<VideoTile> {
        val result = ArrayList<VideoTile>()
        for (videoTile in newTiles) {
            // Tiles whose isValid is false are left out.
            if (!videoTile.isValid) continue
            result.add(videoTile)
        }
        return result
    }

    /*
     * Response methods
     */

    override fun onErrorResponse(error: VolleyError) {
        // Any other error becomes a message built from the loading-failure string, the videos_feed
        // plural with quantity 1, and the response status code.
        if (!VolleyUtils.isConnectionError(error)) {
            // Don't show any errors for connection errors
            sendErrorUpdate(
                VolleyUtils.getErrorMessage(
                    MiteFenApplication.INSTANCE,
                    MiteFenApplication.INSTANCE.getString(R.string.videos_loading_failure),
                    R.plurals.videos_feed,
                    1,
                    VolleyUtils.getStatusCode(error)
                )
            )
        }
    }

    /**
     * Handles the promo tile response; a null tile only re-announces the current tiles.
     */
    fun onPromoVideoResponse(tile: VideoTile?) {
        if (tile == null) {
            // Without a promo video, still notify the listener with the current tiles so the list view is refreshed
            listener?.onVideosTilesAdded(tiles ?: ArrayList(), 0, tiles?.size ?: 0)
            return
        }

        // View type of the promo video tile
        tile.viewType = R.id.tile_video_list_header_item
        // An empty or null list becomes a list holding just the promo tile. A list whose first
        // tile already has the header view type gets that tile replaced. Otherwise the promo tile
        // is inserted in front and the page tiles shift by one.
        tiles.let { currentTiles ->
            if (currentTiles.isNullOrEmpty()) {
                tiles = arrayListOf(tile)
            } else if ((tiles?.size ?: 0) > 0 && tiles?.get(0)?.viewType == R.id.tile_video_list_header_item)
            // If we're getting a new promo video, just replace the 0 index which should be the current promo video
                tiles?.set(0, tile)
            else // Otherwise it's put at 0 index
                tiles?.add(0, tile)
        }

        val currentTiles = try {
            tiles ?: ArrayList()
        } catch (ex: Exception) {
            return
        }
        // Reports the whole list, from 0 to its size, as added.
        listener?.onVideosTilesAdded(currentTiles, 0, currentTiles.size)
    }

    override fun onResponse(response: VideosResponse?) {
        // A response clears any stored error before it is processed.
        error = null

        if (response == null) {
            sendErrorUpdate(MiteFenApplication.INSTANCE.getString(R.string.api_failed_error))
            return
        }

        val tiles = response.videos
        // An empty or missing page still goes through addVideos, so the first empty page sends a
        // full update with an empty list.
        if (tiles == null || tiles.isEmpty()) {
            addVideos(listOf())
            return
        }

        for (tile in tiles) {
            // View type of a regular video tile
            tile.viewType = R.id.tile_video_list_item
        }

        addVideos(tiles)
    }

    fun getVideos() {
        // A stored error is replayed in place of the tiles.
        val error = this.error
        if (error != null) {
            sendErrorUpdate(error)
            return
        }

        if (listener != null) {
            tiles?.let { currentTiles ->
                listener?.onVideosTilesUpdated(currentTiles)
            }
        }
    }

    /*
     * Cleanup methods to prevent listeners from interacting when the fragment is no longer in use
     */

    fun sendErrorUpdate(errorMessage: String) {
        // A delivered error is not kept. Without a listener, the message is stored for getVideos.
        listener?.let { nonOptionalListener ->
            nonOptionalListener.onVideosError(errorMessage)
            error = null
            return
        }
        error = errorMessage
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops later responses from calling into the detached activity.
        listener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests tagged GetVideosRequest1 through the current page number; the range is
        // empty when pageNumber is below 1.
        videosPagingRequest?.apply {
            for (pageNumber in 1..pageNumber) {
                MiteFenApplication.cancelPendingRequests("GetVideosRequest$pageNumber")
            }
        }
    }

    /**
     * Implemented by the host activity; onAttach enforces this with a cast.
     */
    interface VideosModelListener {
        fun onVideosTilesUpdated(tiles: ArrayList<VideoTile>)
        fun onVideosTilesAdded(tiles: ArrayList<VideoTile>, start: Int, count: Int)
        fun onVideosError(error: String)
    }

    companion object {
        /**
         * TypeToken keeps the response types for Gson to deserialize into.
         */
        private val videosResponseType: Type = object : TypeToken<VideosResponse>() {
        }.type

        private val promoVideoResponseType: Type = object : TypeToken<VideoTile>() {
        }.type

        /**
         * Both durations are given in milliseconds: 15 minutes and one day.
         */
        private val cachingPolicy = CachingPolicy(TimeUnit.MINUTES.toMillis(15),
            TimeUnit.DAYS.toMillis(1))

        private val VIDEO_TYPE_FACTORY = RuntimeTypeAdapterFactory.of(Tile::class.java, "TileType")
            .registerSubtype(VideoTile::class.java, "RecipeVideo")
    }
}
