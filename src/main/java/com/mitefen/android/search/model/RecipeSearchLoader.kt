/*
 * Runs paged recipe searches and delivers their results, or errors, to the loader's consumer.
 * performSearch either answers from the shared SearchCache, when that page of a tag was already
 * asked for, or records the page and hands the request to SearchFacade with this loader as
 * listener. The search then reports back through onSearchCompleted or onSearchFailed with the
 * request's tag. A completed page is merged into the cached list for that tag and delivered along
 * with just the new tiles.
 */
package com.mitefen.android.search.model

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseIntArray
import androidx.loader.content.Loader
import com.mitefen.android.R
import com.mitefen.android.advertising.NativeAdvertisement
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.network.utils.VolleyUtils
import com.mitefen.android.search.model.api.RecipeSearchResult
import com.mitefen.android.search.model.api.SearchFacade
import com.mitefen.android.search.model.api.TaggedSearchResult
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest
import com.mitefen.android.search.model.api.requests.PagingRequest
import com.mitefen.android.spotlight.model.api.RecipeTile
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.util.loader.ChangeableCatchable
import com.mitefen.android.util.loader.ChangeableCatchableException
import com.mitefen.android.util.loader.ChangeableCatchableListValue
import com.mitefen.android.util.loader.LoaderError
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * A loader for recipe search results.
 * Call loadMore to trigger additional searches.
 */
class RecipeSearchLoader<T>(context: Context, val requests: Array<PagingRequest>?)
    : Loader<ChangeableCatchable<TaggedSearchResult,LoaderError>>(context), SearchFacade.RecipeSearchRequestListener
    where T: com.mitefen.android.spotlight.model.api.Tile, T: NativeAdvertisement {

    // Holds the last page number sent to the network for each request tag; a failed request steps
    // it back by one.
    val requestedSearchPageIndices = HashMap<String, Int>()


    // A single object shared by every loader instance, so the cached list for a tag outlives any
    // one loader.
    object SearchCache {
        val results = HashMap<String,TaggedSearchResult>()
    }

    override fun onStartLoading() {
        super.onStartLoading()
        requests?.forEach { performSearch(it) }
    }


    // Moves the request itself to its next page, so the request object carries the paging state
    // between calls.
    fun loadMore(searchRequest: PagingRequest) {
        searchRequest.nextPage()
        performSearch(searchRequest)
    }

    fun performSearch(searchRequest: PagingRequest) {
        synchronized(this) {
            // True means the cached list was already delivered for this page, so no network
            // request is made.
            if (!requestSearchResults(searchRequest)){
                requestedSearchPageIndices[searchRequest.tag] = searchRequest.pageNumber
                SearchFacade.getInstance().performRecipeSearch(searchRequest,this)
                // Only filterable requests carry a search term, and an empty term logs no
                // analytics event.
                if (searchRequest is FilterablePagingRequest){
                    //Analytics
                    val term = searchRequest.analyticsSearchTerm
                    if (!TextUtils.isEmpty(term)){
                        val analyticsBundle = Bundle()
                        analyticsBundle.putString(FirebaseAnalytics.Param.SEARCH_TERM,term)
                        analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Recipes")
                        MiteFenApplication.firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH,analyticsBundle)
                    }
                }
            }
        }
    }

    override fun onSearchCompleted(tag: String, searchResult: RecipeSearchResult){
        synchronized(this){
            // Creates an empty list the first time a tag returns results, so the appending below
            // always has a target.
            val cachedSearchResult = SearchCache.results.getOrPut(tag,{TaggedSearchResult(ArrayList(),tag)})
            val changes = SparseIntArray() //The contents of this array don't matter. Only the keys. I'm using it for sparse array with no values.
            val newResults = ArrayList<Tile>()
            // This is the same list object as the cache entry, so the clear above and the adds
            // below both change the cache in place.
            val resultsList = cachedSearchResult.results
            // Cached 0 or 15 with 20 new: the cache is cleared and replaced. Cached 20 or 40 with
            // 20 new: the new page is appended, giving 40 or 60 (tablets: 40 a page, as PagingRequest asks).
            if (cachedSearchResult.results.size <= searchResult.results.size
                    && cachedSearchResult.results.size != (if (context.resources.getBoolean(R.bool.isTablet)) 40 else 20)){
                //Discard previous search results.
                cachedSearchResult.results.clear()
                cachedSearchResult.tag = tag
            }
            // The keys in changes are indices within the new page, from 0 to its size minus one,
            // not positions in the merged list.
            searchResult.results.forEachIndexed{index,result ->
                changes.put(index,1)
                val tile = RecipeTile(result)
                newResults.add(tile)
                resultsList.add(tile)
            }
            deliverResult(ChangeableCatchableListValue(cachedSearchResult,
                                                       TaggedSearchResult(newResults,tag),
                                                       changes))
        }
    }

    override fun onSearchFailed(tag: String, errorCode: Int) {
        synchronized(this) {
            // Example: page 3 recorded, the failure sets 2, so a later request for page 3 goes to
            // the network instead of the cache.
            requestedSearchPageIndices[tag]?.let { requestedSearchPageIndices[tag] = it - 1 }
        }
        deliverResult(ChangeableCatchableException(LoaderError(
                                VolleyUtils.getErrorMessage(context, errorCode, R.plurals.recipe_search_results_error, 2, false),
                                VolleyUtils.isRecoverableError(errorCode))))
    }

    fun requestSearchResults(pagingRequest: PagingRequest): Boolean{
        val pageIndex = requestedSearchPageIndices[pagingRequest.tag]
        if (pageIndex != null ){
            // Example: with page 2 recorded for a tag, a request for page 1 gets the cached list,
            // while page 3 returns false.
            if (pageIndex >= pagingRequest.pageNumber){
                val result = SearchCache.results[pagingRequest.tag]
                if (result != null) {
                    // Passes only the full cached list, with no new tiles and no changes.
                    deliverResult(ChangeableCatchableListValue(result, null, null))
                    return true
                }
            }
        }
        return false
    }

}
