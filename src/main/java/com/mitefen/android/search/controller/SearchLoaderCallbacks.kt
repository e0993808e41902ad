/*
 * Loader callbacks that run recipe searches for the given paging requests and push each result
 * into the RecipeSearchResultsViewFragment found by searchFragmentTag or searchFragmentId. Results
 * arrive as ChangeableCatchable values. On both the finish and reset paths, a LoaderError raised
 * while handing the result to the view is shown to the user as a snackbar.
 */
package com.mitefen.android.search.controller

import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.mitefen.android.advertising.NativeAdvertisement
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.search.model.RecipeSearchLoader
import com.mitefen.android.search.model.api.TaggedSearchResult
import com.mitefen.android.search.model.api.requests.PagingRequest
import com.mitefen.android.search.view.RecipeSearchResultsViewFragment
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.util.loader.ChangeableCatchable
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.ui.findFragment
import com.mitefen.android.util.ui.Utils

open class SearchLoaderCallbacks<T>(val activity: BaseActivity,
                                    val searchFragmentTag: String?,
                                    val searchFragmentId: Int,
                                    val requests: Array<PagingRequest>?):
        LoaderManager.LoaderCallbacks<ChangeableCatchable<TaggedSearchResult, LoaderError>>
        where T: Tile, T: NativeAdvertisement {

    /**
     * Ignores id and args; the search runs over the requests passed to the constructor.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<ChangeableCatchable<TaggedSearchResult, LoaderError>> {
        return RecipeSearchLoader<T>(activity, requests)
    }

    /**
     * Returns null when no fragment matches. The cast does not check T, and a fragment of another
     * class at that tag or id throws ClassCastException.
     */
    fun getSearchViewFragment(): RecipeSearchResultsViewFragment<T>? {
        return findFragment(activity.supportFragmentManager,
                searchFragmentTag,
                searchFragmentId) as RecipeSearchResultsViewFragment<T>?

    }

    override fun onLoadFinished(loader: Loader<ChangeableCatchable<TaggedSearchResult, LoaderError>>,
                                catchableResult: ChangeableCatchable<TaggedSearchResult, LoaderError>?) {
        try {
            // Passes the full results, the changed results and the change description. If any link
            // in that chain is null, including the result itself, that argument arrives as null.
            getSearchViewFragment()?.onListChanged(catchableResult?.value?.results,
                    catchableResult?.changedValue?.results,
                    catchableResult?.changes)
        } catch (error: LoaderError) {
            Utils.showSnackbar(activity, error.message)
        }
    }

    override fun onLoaderReset(loader: Loader<ChangeableCatchable<TaggedSearchResult, LoaderError>>) {
        try {
            // On reset the view is told the list is gone by passing null.
            getSearchViewFragment()?.onListChanged(null)
        } catch (error: LoaderError) {
            Utils.showSnackbar(activity, error.message)
        }
    }
}
