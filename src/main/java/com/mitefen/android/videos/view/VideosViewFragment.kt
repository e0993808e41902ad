/*
 * Shows a refreshable list of video tiles, with one optional header tile that plays video inline
 * and smaller thumbnail tiles below it; tapping either kind opens the recipe detail screen. The
 * base fragment owns the list, and updateAdapterData pushes each new list into VideosAdapter,
 * which picks a header or list view holder from each tile's viewType. The header holder registers
 * its player under key 0 in the shared mPlayers map. Lifecycle callbacks, tab switches and
 * scrolling pause, release or clear the players in that map. Pull-to-refresh is forwarded to the
 * host activity, which onAttach requires to implement OnRefreshListener.
 */
package com.mitefen.android.videos.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import com.mitefen.android.R
import com.mitefen.android.TabFragmentLifecycle
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.base.EmptyStateRecyclerViewFragment
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity
import com.mitefen.android.spotlight.model.api.VideoTile
import com.mitefen.android.util.list.EmptyState
import com.mitefen.android.util.list.NoPredictiveAnimationsLinearLayoutManager
import com.mitefen.android.util.list.OnRefreshListener
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.videos.CloudinaryVideoPlayerDelegate
import com.mitefen.android.widgets.StarRatingView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class VideosViewFragment : EmptyStateRecyclerViewFragment<VideoTile>(), SwipeRefreshLayout.OnRefreshListener, OnVideoListRecipeClickListener,
    TabFragmentLifecycle {
    @BindView(R.id.swipe_container)
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private var onRefreshListener: OnRefreshListener? = null



    /**
     * Built lazily on first use; if the fragment is detached at that moment, context is null and
     * the empty state is built with a null image.
     */
    private val emptyStateDelegate: EmptyState by lazy {
        val title = getString(R.string.videos_no_results)
        val image = context?.let { ContextCompat.getDrawable(it, R.drawable.ic_video) }
        EmptyState.Builder(title, image).build()
    }

    override fun getEmptyState(): EmptyState = emptyStateDelegate

    override fun getLayoutResId(): Int {
        return R.layout.fragment_recyclerview_swipe_to_refresh
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager
    {
        return NoPredictiveAnimationsLinearLayoutManager(activity)
    }

    /**
     * The host must implement OnRefreshListener, because onRefresh forwards every swipe to it. Any
     * other host fails at attach with a ClassCastException whose message names that context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onRefreshListener = try {
            context as OnRefreshListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnRefreshListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The super call inflates the layout and binds the views, so it must run before the
        // lateinit swipeRefreshLayout or recyclerView are used below.
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        swipeRefreshLayout.setOnRefreshListener(this)
        (recyclerView.itemAnimator as DefaultItemAnimator?)?.supportsChangeAnimations = true
        // Property initializers run when the fragment is constructed, before onCreateView, so
        // recyclerViewOnScrollListener is already set even though it is declared further down.
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener)
        return view
    }

    override fun bindViewsIfButterKnifeFailed(rootView: View) {
        super.bindViewsIfButterKnifeFailed(rootView)
        swipeRefreshLayout = rootView.findViewById<View>(R.id.swipe_container) as SwipeRefreshLayout
    }

    override fun onRecyclerViewStateChanged() {
        super.onRecyclerViewStateChanged()
        // A null list counts as "not loaded" and keeps the empty view hidden; only a loaded list
        // with zero tiles shows it.
        emptyView.visibility = if (list != null && list.size == 0) View.VISIBLE else View.GONE
    }

    /**
     * Runs when new data arrives: it stops the refresh spinner, releases the players held by old
     * header holders, resets endless scrolling for the new list, and then hands the list to the
     * adapter.
     */
    override fun updateAdapterData() {
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }

        for (entry in mPlayers.entries) {
            entry.value.release()
        }
        endlessScrollListener.reset()
        val adapter = adapter as? VideosAdapter
        adapter?.setList(list)
        // Clearing the pool stops view holders bound to released players from being reused for the
        // new list.
        recyclerView.recycledViewPool.clear()
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        return VideosAdapter(list)
    }

    /**
     * Scales the screen size by the height-to-width ratio of width and height. For example, 77 by
     * 45 gives a ratio of about 0.584, so a portrait screen 2000 px tall yields 1168 px. In
     * landscape the screen width is used instead.
     */
    fun calculateTabletHeight(width: Int, height: Int): Int {
        // The metrics are filled from the default display, so the result is in physical pixels.
        val wm = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = DisplayMetrics()
        display.getMetrics(size)

        val aspectRatio = height.toDouble()/width
        if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            return (aspectRatio * size.heightPixels).toInt()
        }
        return (aspectRatio * size.widthPixels).toInt()
    }

    /**
     * Holds its own reference to the list; setList replaces it but does not notify observers, so
     * any redraw depends on the caller.
     */
    inner class VideosAdapter(private var list: List<VideoTile>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var imageDimens: Int? = null
        init {
            // Tile size is screen width divided by the configured column count, e.g. 1080 px over
            // 2 columns gives 540 px. It is computed only when the fragment is attached at
            // construction and stays null otherwise.
            activity?.let {
                val columnCount = Utils.getInteger(it, R.integer.spotlight_column_count)
                imageDimens = Utils.getScreenWidthInPixels() / columnCount
            }
        }

        fun setList(list: List<VideoTile>?) {
            this.list = list
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Only the header item id selects the header layout; every other viewType, including
            // the 0 that getItemViewType returns for out-of-range positions, gets the small list
            // layout.
            return if (viewType == R.id.tile_video_list_header_item) {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.video_list_item_header, parent, false)
                HeaderVideoViewHolder(view)
            } else {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.video_list_item_small, parent, false)
                ListItemVideoViewHolder(view)
            }
        }

        @SuppressLint("WrongConstant")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Guards against a list that has shrunk or been nulled since the layout pass asked for
            // this position; in that case the holder is left as it was.
            if (list == null) return
            if (list!!.size <= position) {
                return
            }
            val video: VideoTile? = list?.get(position)

            //This shows the itemView
            Utils.showItemView(holder)

            // Each bindViews is called only when the holder has the matching type; the itemView
            // stays shown only if that call returns true, and is hidden otherwise.
            when {
                holder is HeaderVideoViewHolder && holder.bindViews(video, this@VideosViewFragment, position) -> {
                }
                holder is ListItemVideoViewHolder && holder.bindViews(video, this@VideosViewFragment) -> {
                }
                else -> {
                    //This hides the itemView
                    Utils.hideItemView(holder)
                }
            }
        }

        override fun getItemCount(): Int {
            return list?.size ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            // Out-of-range or missing data maps to 0, which onCreateViewHolder treats as a plain
            // list item.
            return if ((list == null) || (position < 0) || (position >= list!!.size)) {
                0
            } else {
                list!![position].viewType
            }
        }
    }

    inner class HeaderVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The delegate is created on first bind and then reused for every rebind of this holder,
         * so one holder drives one player.
         */
        val cloudinaryVideoPlayerDelegate: CloudinaryVideoPlayerDelegate by lazy { CloudinaryVideoPlayerDelegate(playerView) }
        private var titleTextView: TextView? = itemView.findViewById(R.id.hero_title_text_view)
        private var subTitleTextView: TextView? = itemView.findViewById(R.id.hero_sub_title_text_view)
        private var recipeTitleTextView: TextView? = itemView.findViewById(R.id.video_title_text_view)
        private var clickContainer: LinearLayout? = itemView.findViewById(R.id.click_container)
        private var container: LinearLayout? = itemView.findViewById(R.id.container)
        private var bottomContainer: RelativeLayout? = itemView.findViewById(R.id.bottom_container)
        private var starRatingView: StarRatingView? = itemView.findViewById(R.id.rating_star_view)
        private var reviewCountTextView: TextView? = itemView.findViewById(R.id.reviews_text_view)
        val playerView: PlayerView? = itemView.findViewById(R.id.video_commercial_player_view)


        @SuppressLint("SetTextI18n")
        fun bindViews(video: VideoTile?, listener: OnVideoListRecipeClickListener?, position: Int): Boolean {
            // Tablet layout tweaks. Margins set on layout params are raw pixel values, and the
            // container height comes from a 77:45 aspect ratio.
            if (Utils.isTablet(MiteFenApplication.INSTANCE))
            {
                container?.layoutParams?.height = calculateTabletHeight(77, 45)
                titleTextView?.textSize = 25F
                (titleTextView?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = 170
                    topMargin = 70
                    rightMargin = 170
                }
                // Assigning the params back is what makes the view request a new layout with the
                // changed margins.
                titleTextView?.layoutParams = (titleTextView?.layoutParams as ViewGroup.MarginLayoutParams)

                subTitleTextView?.textSize = 18F
                (subTitleTextView?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = 170
                    bottomMargin = 50
                    rightMargin = 170
                }
                subTitleTextView?.layoutParams = (subTitleTextView?.layoutParams as ViewGroup.MarginLayoutParams)

                recipeTitleTextView?.textSize = 22F
                (recipeTitleTextView?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = 170
                    bottomMargin = 50
                    rightMargin = 170
                }
                recipeTitleTextView?.layoutParams = (recipeTitleTextView?.layoutParams as ViewGroup.MarginLayoutParams)

                // On tablets the click container is pinned to the parent's end edge and no longer
                // placed below its sibling.
                clickContainer?.layoutParams = (clickContainer?.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE)
                    removeRule(RelativeLayout.BELOW)
                    leftMargin = 50
                    rightMargin = 170
                    topMargin = 37
                }
                reviewCountTextView?.textSize = 16F

            }

            recipeTitleTextView?.text = video?.title
            titleTextView?.text = video?.promoTitle
            subTitleTextView?.text = video?.promoSubTitle


            // Loads the tile's media id with its thumbnail; a null tile passes nulls for both.
            cloudinaryVideoPlayerDelegate.setupVideoPlayer(
                video?.mediaId,
                false,
                video?.thumbnailUrl,
                null,
                false
            )

            cloudinaryVideoPlayerDelegate.setFullScreenToggleListener(object : CloudinaryVideoPlayerDelegate.FullScreenToggleListener {
                override fun enterFullscreen() =
                    cloudinaryVideoPlayerDelegate.openFullScreenActivity()


            })

            // The header always takes key 0, so binding a new header replaces the previous entry;
            // the scroll listener and lifecycle callbacks reach this player only through that key.
            mPlayers[0] = cloudinaryVideoPlayerDelegate

            // Tapping anywhere on the container forwards the bound tile, even if null, to the
            // listener.
            container?.setOnClickListener {
                listener?.onRecipeClicked(video)
            }

            // A null rating or review count leaves those views unchanged.
            video?.starRating?.let { stars ->
                val starInDouble = stars.toDouble()
                starRatingView?.setRating(starInDouble)
            }

            video?.reviewCount?.let { reviewCount ->
                val reviewsNumber = reviewCount.toInt()
                // Shown as the whole number in parentheses, e.g. 12.0 becomes "(12)".
                reviewCountTextView?.text = "($reviewsNumber)"
            }
            return true

        }
    }

    inner class ListItemVideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnailImageView: ImageView? = itemView.findViewById(R.id.video_image_view)
        val thumbnailForegroundImageView: ImageView? = itemView.findViewById(R.id.media_button_overlay_image_view)
        private var titleTextView: TextView? = itemView.findViewById(R.id.video_title_text_view)
        private var starRatingView: StarRatingView? = itemView.findViewById(R.id.rating_star_view)
        private var reviewCountTextView: TextView? = itemView.findViewById(R.id.reviews_text_view)
        private var container: LinearLayout? = itemView.findViewById(R.id.container)
        private var mainContainer: FrameLayout? = itemView.findViewById(R.id.main_container)

        @SuppressLint("SetTextI18n")
        fun bindViews(video: VideoTile?, listener: OnVideoListRecipeClickListener?): Boolean {
            // Tablet tweaks for list items: larger text and 170 px side margins on the main
            // container.
            if (Utils.isTablet(MiteFenApplication.INSTANCE))
            {
                reviewCountTextView?.textSize =14F
                titleTextView?.textSize = 20F
                (mainContainer?.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    leftMargin = 170
                    rightMargin = 170
                }
                mainContainer?.layoutParams = (mainContainer?.layoutParams as ViewGroup.MarginLayoutParams)
            }

            // The thumbnail loads only while the fragment has a context and the image view exists;
            // a null or empty URL skips loading and leaves the view as it was.
            if (context != null && thumbnailImageView != null) {
                if (!video?.thumbnailUrl.isNullOrEmpty()) {
                    try {
                        Glide
                            .with(context!!)
                            .load(video?.thumbnailUrl)
                            .centerCrop()
                            .listener(object : RequestListener<String, GlideDrawable> {
                                // A failed load hides the play overlay. Returning false lets Glide
                                // go on with its own error handling for the target.
                                override fun onException(e: Exception, s: String?, target: Target<GlideDrawable>, b: Boolean): Boolean {
                                    try {
                                        thumbnailForegroundImageView?.visibility = View.INVISIBLE
                                    } catch (e1: NullPointerException) {
                                    }

                                    return false
                                }

                                // A loaded image shows the overlay again, and a layout is forced
                                // on the next frame so the view fits the new drawable. Returning
                                // false lets Glide set the drawable itself.
                                override fun onResourceReady(drawable: GlideDrawable?, s: String?, target: Target<GlideDrawable>, b: Boolean, b1: Boolean): Boolean {
                                    thumbnailImageView?.post { thumbnailImageView?.forceLayout() }
                                    thumbnailForegroundImageView?.visibility = View.VISIBLE
                                    return false
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.color.loading_gray_placeholder)
                            .into(thumbnailImageView!!)

                    } catch (e: Exception) {
                        // Any failure while building the request hides the overlay, the same way a
                        // failed load does.
                        thumbnailForegroundImageView?.visibility = View.INVISIBLE
                    }
                }
            }

            titleTextView?.text = video?.title

            video?.starRating?.let { stars ->
                val starInDouble = stars.toDouble()
                starRatingView?.setRating(starInDouble)
            }

            video?.reviewCount?.let { reviewCount ->
                val reviewsNumber = reviewCount.toInt()
                reviewCountTextView?.text = "($reviewsNumber)"
            }

            container?.setOnClickListener {
                listener?.onRecipeClicked(video)
            }
            return true
        }
    }

    /**
     * Sends this fragment's tag so the host can tell which tab asked for a refresh.
     */
    override fun onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener!!.onRefresh(tag)
        }
    }

    /**
     * Opens recipe details with the current activity class as the parent and the tile's recipe id
     * under "RecipeId"; a null tile sends a null id. Nothing happens if the fragment is detached.
     */
    override fun onRecipeClicked(video: VideoTile?) {
        activity?.let {
            val intent = Intent(it, RecipeDetailTabsActivity::class.java)
            intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, it.javaClass)
            intent.putExtra("RecipeId", video?.recipeId)
            it.startActivity(intent)
        }

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Leaving the screen pauses every player but keeps them, so resuming can continue from where
     * they were.
     */
    override fun onPause() {
        super.onPause()
        for (entry in mPlayers.entries) {
            entry.value.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases every player on destroy and empties the map.
        for (entry in mPlayers.entries) {
            entry.value.release()
        }
        mPlayers.clear()
    }

    fun checkIfVideoIsPlayingInFullscreen(): Boolean {

        return false

    }

    /**
     * A tab switch pauses only the players that are playing; unlike onDestroy, it keeps them in
     * the map.
     */
    override fun onPauseTabFragment() {
        for (entry in mPlayers.entries) {
            if (entry.value.isPlaying) {
                entry.value.pause()
            }
        }
    }

    override fun onResumeTabFragment() {

    }

    // Pauses every player whose position has scrolled out of the visible range
    private val recyclerViewOnScrollListener = object : RecyclerView.OnScrollListener() {
        // Visible range is from the first visible position to that position plus the child count.
        // For example, a first position of 3 and 4 children gives 3..7, so the header player at
        // key 0 is paused.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val visibleItemCount = recyclerView.layoutManager?.childCount
            // If the layout manager isn't a LinearLayoutManager, or no item is visible and the
            // position is -1, the checks below skip pausing.
            val pastVisibleItems = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
            if (pastVisibleItems != null && visibleItemCount != null) {
                if (pastVisibleItems >= 0 && (pastVisibleItems + visibleItemCount) >= 0 && visibleItemCount >= 0) {
                    for (entry in mPlayers.entries) {
                        if (entry.key < pastVisibleItems || entry.key > pastVisibleItems + visibleItemCount) {
                            entry.value.pause()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Lives in the companion object, so every instance of this fragment shares this map, and
         * it keeps its entries until onDestroy clears it. Keys are adapter positions, and values
         * are the players created by header holders.
         */
        val mPlayers = HashMap<Int, CloudinaryVideoPlayerDelegate>()
    }

}
