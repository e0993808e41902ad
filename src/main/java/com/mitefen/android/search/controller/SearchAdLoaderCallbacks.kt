/*
 * Loader callbacks that fetch native ads for a search screen and hand each result to the
 * RecipeSearchResultsViewFragment found by searchFragmentTag or searchFragmentId. T must be both a
 * Tile and a NativeAdvertisement, which matches the item type the view fragment is declared with.
 */
package com.mitefen.android.search.controller

import android.os.Bundle
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.mitefen.android.advertising.NativeAdRequest
import com.mitefen.android.advertising.NativeAdsLoader
import com.mitefen.android.advertising.NativeAdvertisement
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.search.model.api.NativeAdResult
import com.mitefen.android.search.view.RecipeSearchResultsViewFragment
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.util.loader.ChangeableCatchable
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.util.ui.performActionOnFragment

class SearchAdLoaderCallbacks<T> (val activity: BaseActivity,
                                  val searchFragmentTag: String?,
                                  val searchFragmentId: Int?,
                                  val requests: Array<NativeAdRequest>?):
        LoaderManager.LoaderCallbacks<ChangeableCatchable<NativeAdResult<T>, LoaderError>>
        where T: Tile, T: NativeAdvertisement {

    /**
     * The loader id and args are ignored; every loader built here uses the requests array given to
     * this object.
     */
    override fun onCreateLoader(loaderId: Int, args: Bundle?): Loader<ChangeableCatchable<NativeAdResult<T>, LoaderError>> {
        return NativeAdsLoader<T>(activity, requests)
    }

    override fun onLoadFinished(loader: Loader<ChangeableCatchable<NativeAdResult<T>, LoaderError>>, catchableResult: ChangeableCatchable<NativeAdResult<T>, LoaderError>?) {
        // A null result is skipped. Otherwise the current ads and the changes that led to them go
        // to the view, and a LoaderError raised during delivery is shown as a snackbar.
        catchableResult?.apply {
            try {
                performActionOnFragment<RecipeSearchResultsViewFragment<T>>(activity, {
                    it.onAdsChanged(value, changes)
                }, searchFragmentTag, searchFragmentId)
            } catch (e: LoaderError) {
                Utils.showSnackbar(activity, e.message)
            }
        }
    }

    /**
     * Nothing is cleared on reset, so the view keeps the ads it last received.
     */
    override fun onLoaderReset(loader: Loader<ChangeableCatchable<NativeAdResult<T>, LoaderError>>) {
    }
}
