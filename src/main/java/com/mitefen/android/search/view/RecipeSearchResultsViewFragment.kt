package com.mitefen.android.search.view

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.mitefen.android.R
import com.mitefen.android.advertising.NativeAdvertisement
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.base.EmptyStateRecyclerViewFragment
import com.mitefen.android.search.model.api.NativeAdResult
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.util.list.EmptyState
import com.mitefen.android.util.list.NoPredictiveAnimationsLinearLayoutManager
import com.mitefen.android.util.list.NoPredictiveAnimationsStaggeredGridLayoutManager
import com.mitefen.android.util.list.RecyclerViewUtils
import com.mitefen.android.util.ui.Utils
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.common.collect.BoundType
import com.google.common.collect.TreeMultiset

import java.util.concurrent.ConcurrentLinkedQueue

import timber.log.Timber

open class RecipeSearchResultsViewFragment<T> : EmptyStateRecyclerViewFragment<Tile>(), SharedPreferences.OnSharedPreferenceChangeListener where T : Tile, T : NativeAdvertisement {
    /**
     * Set by newInstance. A fragment inflated from a layout has no arguments and uses RESULT.
     */
    private val strategy: DiskCacheStrategy by lazy {
        (arguments?.get(DiskCacheStrategyKey) as DiskCacheStrategy?) ?: DiskCacheStrategy.RESULT
    }

    val nativeAdsToInsert by lazy {
        ConcurrentLinkedQueue<T>()
    }

    /**
     * Sorted ascending and allows duplicates, so last() is always the highest recorded ad
     * position.
     */
    val insertedAdPositions by lazy {
        TreeMultiset.create { x: Int, y: Int ->
            x - y
        }
    }

    val startAdPosition by lazy {
        MiteFenApplication.remoteConfig.getDouble("native_search_ad_placement_start_position").toInt()

    }
    val maxAdsPerScreen by lazy {
        MiteFenApplication.remoteConfig
                .getDouble("native_search_ad_placement_max_count_per_screen")
    }

    /**
     * Computed once, on first use, from whatever childCountPerScreen holds at that moment. For
     * example, 12 children and 3 ads per screen give 4.0; a configured minimum of 6 wins, so the
     * gap is 6.
     */
    val minimumGapBetweenAds: Int by lazy {
        Math.max(childCountPerScreen / maxAdsPerScreen, MiteFenApplication.remoteConfig.getDouble("native_search_ad_placement_minimum_interval")).toInt()
    }

    private val emptyStateDelegate: EmptyState by lazy {
        EmptyState.Builder(getString(R.string.no_results), context?.let { ContextCompat.getDrawable(it, R.drawable.ic_search_white_48dp) }).build()
    }

    /**
     * The getter only ever grows the stored value. It keeps the largest visible item span seen so
     * far, and reading it updates the field.
     */
    var childCountPerScreen = 0
        private set
        get() {
            // Non overriding member with side effects

            if (recyclerView != null && recyclerView.layoutManager != null) {
                field = Math.max(field, (lastVisiblePosition - firstVisiblePosition))
            }
            return field
        }

    /**
     * Returns the first position whose following neighbour leaves room for another ad, otherwise
     * the last position. The list must be non-empty, because list.last() throws on an empty list.
     */
    fun getFirstAdPositionWithEnoughGapAfterToPlaceAd(list: List<Int>): Int {
        for ((index, value) in list.withIndex()) {
            if (index < list.size - 1 && getGappedIndex(value, list[index + 1], minimumGapBetweenAds) >= 0) {
                return value
            }
        }

        return list.last()
    }

    private var onAdSupportedSearchResultClickedListener: AdSupportedRecipeSearchResultsAdapter.OnAdSupportedSearchResultClickedListener? = null

    /**
     * The host must implement the click listener. Otherwise attaching fails with a
     * ClassCastException naming the host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            onAdSupportedSearchResultClickedListener = context as AdSupportedRecipeSearchResultsAdapter.OnAdSupportedSearchResultClickedListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement OnResultClickedListener")
        }

    }

    /**
     * Clears the adapter's listener so it keeps no reference to the detached host.
     */
    override fun onDetach() {
        super.onDetach()
        if (adapter != null) {
            (adapter as AdSupportedRecipeSearchResultsAdapter).setOnClickListener(null)
        }
        onAdSupportedSearchResultClickedListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Preferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val context = context
        if (context != null) {
            val color = ContextCompat.getColor(context, R.color.offwhite)
            recyclerView.setBackgroundColor(color)
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Placement is attempted only when a fling starts settling, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    placeAdIfAllowed()
                }
            }
        })

        return view
    }

    fun placeAdIfAllowed() {
        // If there aren't any ads to place, don't do any work below
        if (nativeAdsToInsert.isEmpty()) {
            return
        }

        // Place ads differently depending on whether or not there are any in the list already
        val possiblyPlacedAt = if (insertedAdPositions.isEmpty()) {
            // For the first ad, uses the configured start, one row below the last visible item,
            // whichever is later. A start of 5 gives index 4. A last visible position of 10 with 2
            // spans gives 12, so 12 is used.
            Math.max(startAdPosition - 1 , lastVisiblePosition + spanCount)
        } else {
            // Get last visible position in recycler view
            val last = lastVisiblePosition

            // Get a tail multiset of all the ad positions starting at the last ad
            // at or above the last visible position (i.e. position at the bottom of the screen)
            // If no such ad exists, start from 0
            val max = insertedAdPositions.lastOrNull { x -> x <= last } ?: 0
            val high = insertedAdPositions.tailMultiset(max, BoundType.CLOSED)


            // Now, get the first ad position in that tail that has enough room
            // after it, before the next ad, to place another ad
            val pos = getFirstAdPositionWithEnoughGapAfterToPlaceAd(high.toList())

            // If `pos` is the last placed ad, the next ad goes at least
            // minimumGapBetweenAds after it and at least 4 rows below the last visible position.
            // Otherwise the next ad placement takes place at pos + minimumGapBetweenAds
            val inserted = insertedAdPositions.last()
            if (inserted != null && pos == inserted) {
                // Example: pos 20, gap 6, last visible 30, 2 spans gives max(26, 38) = 38.
                Math.max(pos + minimumGapBetweenAds, last + (spanCount * 4))
            } else {
                pos + minimumGapBetweenAds
            }
        }

        // Find if there any ads are within 'minimumGapBetweenAds' positions of this proposed ad placement
        val range = possiblyPlacedAt - minimumGapBetweenAds..possiblyPlacedAt + minimumGapBetweenAds
        // Positions at or past the current size are rejected, so an ad is never appended at the
        // very end of the list.
        if (possiblyPlacedAt >= list.size || possiblyPlacedAt < 0) { // if the ad is placed outside
            // the range of the array list already, don't do anything
            return
        }

        val adIsPresentAtClosestPos = insertedAdPositions.find { x -> range.contains(x) } != null

        // if no ad is that close, go ahead and place the ad here
        if (!adIsPresentAtClosestPos) {
            Timber.i("Placing ad in search results at pos = %d", possiblyPlacedAt)
            // The list and the recorded positions change immediately, while the adapter is
            // notified 10 ms later using the captured position.
            list.add(possiblyPlacedAt, nativeAdsToInsert.poll())

            // Later ads move down by one, so their recorded positions move with them
            val shifted = insertedAdPositions.tailMultiset(possiblyPlacedAt, BoundType.CLOSED).toList()
            insertedAdPositions.removeAll(shifted)
            insertedAdPositions.addAll(shifted.map { it + 1 })

            //Record the position of the placed ad in the inserted ad positions
            insertedAdPositions.add(possiblyPlacedAt)

            recyclerView.postDelayed({
                Timber.i("Printing to console where i posted to recyclerview in search.")
                onListItemAdded(list, possiblyPlacedAt)
            }, 10)

        }
    }

    /**
     * Gives first + gap only when half the distance to second is at least gap, so the new ad is at
     * least gap away from both neighbours. With integer division, (10, 30, 8) gives 18 and (10,
     * 25, 8) gives -1.
     */
    fun getGappedIndex(first : Int, second: Int, gap: Int) : Int =
        if((second - first)/2 >= gap) {
            first + gap
        } else {
            -1
        }

    /**
     * Only the view-mode key matters here. The pool is cleared because holders laid out for the
     * old manager must not be reused. A fresh adapter is then swapped in with its views removed.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == Preferences.PreferenceKeys.RECIPES_VIEW_MODE) {
            Timber.i("Notified of shared preference change.")
            if (recyclerView != null) {
                Timber.i("Recycler view not null. Setting new layout manager.")
                if (sharedPreferences != null) {
                    recyclerView.layoutManager = getLayoutManager(sharedPreferences.getString(key, "").toString())
                }
                recyclerView.recycledViewPool.clear()
                adapter = getAdapter()
                recyclerView.swapAdapter(adapter, true)
            }
        }
    }

    override fun getEmptyState(): EmptyState = emptyStateDelegate

    override fun getLayoutManager(): RecyclerView.LayoutManager = getLayoutManager(Preferences.recipesViewMode)

    /**
     * Only "GRID_VIEW" selects the grid. Any other value, including the empty string used when the
     * preference is missing, selects the list.
     */
    fun getLayoutManager(recipesViewMode: String): RecyclerView.LayoutManager {
        if ("GRID_VIEW" == recipesViewMode) {
            Timber.e("Setting grid view for search results.")
            val columnCount = context?.let {
                Utils.getInteger(it, R.integer.search_result_column_count)
            }!!
            val staggeredGridLayoutManager = NoPredictiveAnimationsStaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL)
            staggeredGridLayoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS
            return staggeredGridLayoutManager
        } else {
            Timber.e("Setting list view for search results.")
            return NoPredictiveAnimationsLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        }
    }

    val firstVisiblePosition: Int
        get() {
            var firstVisiblePosition = 0
            if (recyclerView != null) {
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    if (layoutManager is LinearLayoutManager) {
                        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                    } else if (layoutManager is StaggeredGridLayoutManager) {
                        // In a grid, the smallest position over all spans is the first visible item.
                        // Returns 0 when there is no recycler view or layout manager.
                        firstVisiblePosition = RecyclerViewUtils.getFirstVisiblePosition(layoutManager)
                    }
                }
            }
            return firstVisiblePosition
        }

    val lastVisiblePosition: Int
        get() {
            var lastVisiblePosition = 0
            if (recyclerView != null) {
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    if (layoutManager is LinearLayoutManager) {
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    } else if (layoutManager is StaggeredGridLayoutManager) {
                        // In a grid, the largest position over all spans is the bottom of the screen.
                        lastVisiblePosition = RecyclerViewUtils.getLastVisiblePosition(layoutManager)
                    }
                }
            }
            return lastVisiblePosition
        }

    /**
     * Returns 0 when there is no recycler view or layout manager, and 1 for a linear list.
     */
    val spanCount: Int
        get() {
            if (recyclerView != null) {
                val layoutManager = recyclerView.layoutManager
                if (layoutManager != null) {
                    return if (layoutManager is LinearLayoutManager) {
                        1
                    } else if (layoutManager is StaggeredGridLayoutManager) {
                        layoutManager.spanCount
                    } else {
                        1
                    }
                }
            }

            return 0
        }


    /**
     * Ads are pre-placed only when the first list arrives. Existing ad tiles are recorded first.
     * Queued ads then go every minimumGapBetweenAds positions after the highest one, or at
     * startAdPosition, until a position falls past the end. For example, start 3 with gap 6 gives
     * 3, 9, 15.
     */
    override fun onListChanged(list: ArrayList<Tile>?) {
        if (this.list == null) {
            if (list != null) {
                list.forEachIndexed { i, it ->
                    if (it is NativeAdvertisement) {
                        insertedAdPositions.add(i)
                    }
                }

                while (nativeAdsToInsert.isNotEmpty()) {

                    val pos = insertedAdPositions.lastOrNull()?.let {
                        it + minimumGapBetweenAds
                    } ?: startAdPosition

                    if (list.size <= pos) {
                        break
                    }

                    list.add(pos, nativeAdsToInsert.poll())
                    insertedAdPositions.add(pos)
                }
            }
        }

        super.onListChanged(list)
    }

    override fun updateAdapterData() {
        // Resets paging state before the adapter receives the new list.
        endlessScrollListener.reset()

        (adapter as AdSupportedRecipeSearchResultsAdapter).setList(list)

        recyclerView.recycledViewPool.clear()
    }

    override fun getAdapter(): RecyclerView.Adapter<*> {
        val adapter = AdSupportedRecipeSearchResultsAdapter(context, list, onAdSupportedSearchResultClickedListener, strategy)
        adapter.setHasStableIds(true)
        return adapter
    }


    /**
     * Keys in changes are indices into newResults.ads. A value of 2 drops that ad from the queue,
     * a value of 1 enqueues it, and any other value is ignored. An empty changes array enqueues
     * every ad.
     */
    fun onAdsChanged(newResults: NativeAdResult<T>, changes: SparseIntArray) {
        if (changes.size() == 0) {
            nativeAdsToInsert.addAll(newResults.ads)
        } else {
            //Remove ads that failed (state 2) from the nativeAds to insert.
            nativeAdsToInsert.removeAll((0 until changes.size()).filter { changes.get(changes.keyAt(it)) == 2 }.map { newResults.ads[changes.keyAt(it)] })

            //Get all of the indices of the newly succeeded ads (state 1).
            val keys = (0 until changes.size()).filter { changes.get(changes.keyAt(it)) == 1 }

            //Get the actual ads that succeeded.
            val succeeded = keys.map {
                newResults.ads[changes.keyAt(it)]
            }

            //Add the ads that succeeded to the queue of ads to insert into the recyclerview.
            nativeAdsToInsert.addAll(succeeded)
        }
    }

    /**
     * Drops queued ads so they are not inserted into the results of the new load.
     */
    override fun onLoadingNewData() {
        super.onLoadingNewData()

        nativeAdsToInsert.clear()
        insertedAdPositions.clear()
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        const val DiskCacheStrategyKey = "DiskCacheStrategyKey"

        fun <T> newInstance(strategy: DiskCacheStrategy): RecipeSearchResultsViewFragment<T> where T : Tile, T : NativeAdvertisement {
            val fragment = RecipeSearchResultsViewFragment<T>()
            val args = Bundle()
            args.putSerializable(DiskCacheStrategyKey, strategy)
            fragment.arguments = args
            return fragment
        }
    }
}
