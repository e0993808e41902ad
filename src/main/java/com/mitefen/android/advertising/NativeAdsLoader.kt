/*
 * Loads native custom-format ads for a set of requests and delivers them through the loader
 * framework as incremental list changes. Each request tag gets one CancelableAdLoader, which
 * chains its own loads: each successful load decrements a remaining count and loads again, until
 * the count is zero, a load fails, or the loader is canceled. Tiles arrive in onAdLoaded, are
 * appended per tag to cachedNativeAds, and each delivery carries the whole cached list, the new
 * tile and its changed index. Canceling flags every loader, which zeroes its count, then drops all
 * loaders so a later loadAds builds fresh ones.
 */
package com.mitefen.android.advertising

import android.content.Context
import android.util.SparseIntArray

import com.mitefen.android.R
import com.mitefen.android.application.Preferences
import com.mitefen.android.search.model.api.NativeAdResult
import com.mitefen.android.spotlight.model.api.SponsoredTileFactory
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.util.loader.ChangeableCatchable
import com.mitefen.android.util.loader.ChangeableCatchableListValue
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.loader.NetworkLoader
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeCustomFormatAd

import timber.log.Timber

class NativeAdsLoader<T>(context: Context, val requests: Array<NativeAdRequest>?) :
        NetworkLoader<NativeAdResult<T>, LoaderError, ChangeableCatchable<NativeAdResult<T>, LoaderError>>(context),
        NativeAdLoaderCallback<T>
        where T : Tile, T : NativeAdvertisement {

    /**
     * Accumulated valid tiles keyed by request tag; never cleared here, so they persist across
     * cancels.
     */
    val cachedNativeAds: HashMap<String, NativeAdResult<T>> by lazy { HashMap<String, NativeAdResult<T>>() }
    /**
     * One loader per request tag, reused by repeated loadAds calls for that tag.
     */
    val loaders: HashMap<String, CancelableAdLoader<T>> by lazy { HashMap<String, CancelableAdLoader<T>>() }

    /**
     * Starts loading ads for every request, unless ads have already been cached.
     */
    override fun onStartLoading() {
        super.onStartLoading()

        Timber.i("Starting native ads loader.")

        // A non-empty cache for any tag skips every request, so restarting after ads have loaded
        // issues no new loads.
        if (cachedNativeAds.isEmpty()) {
            requests?.let { it.forEach { request -> loadAds(request) } }
        }
    }

    /**
     * Begins loading the ads described by this request.
     */
    fun loadAds(request: NativeAdRequest) {
        // Returns before any logging or loader creation, so no loader is stored while ads are
        // disabled.
        if (AdvertisingUtils.adsDisabled()) return

        Timber.tag("Advertising").i("Request ${request.tag} made to load ads")

        val nativeAdLoader: CancelableAdLoader<T> =
                loaders[request.tag] ?: run {
                    Timber.tag("Advertising").i(
                            "Loader did not exist matching request tag ${request.tag}; creating a new one now")
                    // If there's no loader, create one!
                    val numAdsToRequest = 2 * request.numAdsPerPage
                    val newLoader = CancelableAdLoader<T>(context, request, numAdsToRequest, this)
                    loaders.put(request.tag, newLoader)
                    newLoader
                }

        nativeAdLoader.load()
    }

    /**
     * Loads custom format ads for a single request, one after another, until it runs out of ads to request
     * or is canceled.
     */
    class CancelableAdLoader<T>(
            val context: Context,
            val request: NativeAdRequest,
            var numAdsToRequest: Int,
            val callback: NativeAdLoaderCallback<T>)
        where T : Tile, T : NativeAdvertisement {

        /** AdManager request that this loader will use. */
        val dfpAdRequest: AdManagerAdRequest by lazy {
            AdvertisingUtils.getAdRequest(request.targetables)
        }

        /** DFP ad loader for the ad request. */
        val adLoader: AdLoader by lazy {
            // Uses the filler test ad unit string when Preferences.showGoogleFillerAds is set,
            // otherwise the request's own ad unit suffix.
            AdLoader.Builder(
                    context,
                    if (Preferences.showGoogleFillerAds)
                        context.getString(R.string.test_native_backfill_google_ad)
                    else
                        request.adUnitSuffix)
                    .forCustomFormatAd(
                            request.nativeCustomTemplateId,
                            { nativeCustomTemplateAd: NativeCustomFormatAd ->
                                if (!this.canceled) {
                                    Timber.tag("Advertising").i(
                                            "AdRequest tag: ${this.request.tag} [Request #${this.numAdsToRequest}] => SUCCESS: Loaded custom template ad.")

                                    this.callback.onAdLoaded(this.request.tag, SponsoredTileFactory.create(nativeCustomTemplateAd, null))
                                }
                            },
                            { _, _ ->
                                // Custom click handler; does nothing.
                            })
                    .withAdListener(object : AdListener() {
                        // Failure ends the chain because only onAdLoaded below issues another
                        // load.
                        override fun onAdFailedToLoad(errorCode: LoadAdError) {
                            AdvertisingUtils.logError(
                                    errorCode.code,
                                    request.adUnitSuffix,
                                    request.nativeCustomTemplateId)
                            Timber.tag("Advertising").i("AdRequest tag: ${request.tag} [Request #${numAdsToRequest}] => Ad failed to load. " +
                                    "Will not request further ads.")
                        }

                        override fun onAdLoaded() {
                            super.onAdLoaded()

                            // Checked before the count so a canceled loader stops even if its
                            // count was nonzero.
                            if (canceled) {
                                Timber.tag("Advertising").i("AdRequest tag: ${request.tag} [Request #${numAdsToRequest}]=> " +
                                        "Canceled ad load. Will not request further ads.")
                                return
                            }

                            // Decrementing before load keeps the chain finite; at zero the last
                            // loaded ad ends it.
                            if (numAdsToRequest > 0) {
                                numAdsToRequest--
                                load()
                            }
                        }
                    })
                    .withNativeAdOptions(NativeAdOptions.Builder()
                            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                            .setReturnUrlsForImageAssets(true)
                            .build())
                    .build()
        }

        /** True if the loader of this request has been canceled. */
        internal var canceled = false
            set(value) {
                // Any assignment, true or false, zeroes the count, so a pending success callback
                // cannot chain another load.
                numAdsToRequest = 0
                field = value
            }

        /** Loads the next ad for this request. **/
        fun load() {
            Timber.i("Loading native ad for request tag ${request.tag}")
            // The first call builds both lazy values; later calls reuse the same AdLoader and
            // request.
            adLoader.loadAd(dfpAdRequest)
        }
    }

    override fun onNetworkReconnected() {
        // No-op.
    }

    /**
     * Null tiles and tiles whose isValid is false are dropped without any delivery.
     */
    override fun onAdLoaded(tag: String, tile: T?) {
        tile?.let {
            if (tile.isValid) {
                // The first tile for a tag creates the entry already holding that tile, so the
                // contains check below skips it.
                val currentAds = cachedNativeAds[tag] ?: run {
                    val ad = NativeAdResult(arrayListOf(tile), tag)
                    cachedNativeAds[tag] = ad
                    ad
                }

                if (!currentAds.ads.contains(tile)) {
                    currentAds.ads.add(tile)
                }

                // Marks the position of the delivered ad as changed.
                val changeList = SparseIntArray()
                // The tile's index in the tag's full list, e.g. the third tile gives {2: 1}.
                changeList.put(currentAds.ads.indexOf(tile), 1)

                // Carries only the newly loaded tile, alongside the full list in currentAds.
                val adData = NativeAdResult(arrayListOf(tile), tag)
                Timber.tag("Advertising").i("Delivering loaded native ad.")
                deliverResult(ChangeableCatchableListValue(currentAds, adData, changeList))
            }
        }
    }

    override fun onCancelLoad(): Boolean {
        Timber.tag("Advertising").i("Canceling native ad requests that are loading.")

        for (loader in loaders.values) {
            Timber.tag("Advertising").i("Canceling loader with tag ${loader.request.tag}")
            // Marks the loader so late success callbacks neither deliver tiles nor load again.
            loader.canceled = true
        }
        // Cleared so the next loadAds for any tag creates a new loader with a fresh count.
        loaders.clear()

        return super.onCancelLoad()
    }
}
