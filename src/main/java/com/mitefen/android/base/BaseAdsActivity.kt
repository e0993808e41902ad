/*
 * Adds two ad sources to an activity. One is a Google Ad Manager display ad placed in a container
 * inflated from a view stub. The other is a VeldaRix zone view whose visibility follows the
 * spotlight flag. requestDisplayAd resolves the ad unit and targeting, builds the ad view on first
 * use and loads it, and the listener then shows or hides the container by result. initVeldaRix
 * resolves the zone id and starts the zone view, whose listener records whether ads exist so that
 * showVeldaRix and hideVeldaRix can toggle it without reloading. Lifecycle and network callbacks
 * pause, resume, destroy or re-request the display ad.
 */
package com.mitefen.android.base

import android.content.res.Configuration
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.ViewStubCompat
import com.veldarix.android.sdk.ui.view.AaZoneView
import com.mitefen.android.R
import com.mitefen.android.advertising.AdvertisingUtils
import com.mitefen.android.advertising.Targetable
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.network.utils.NetworkUtils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import timber.log.Timber

/**
 * Subclasses supply resource ids for the display ad unit and the VeldaRix zone. An id of zero or
 * less means that source is absent.
 */
abstract class BaseAdsActivity : BaseActivity() {

    /**
     * The entries become the display ad's custom targeting. The list is read again on every
     * request, so subclasses can return current values.
     */
    open fun getTargetableList(): List<Targetable> = emptyList()

    abstract val adUnitSuffixResId: Int

    abstract val adZoneResId: Int

    /**
     * Empty until the first request looks it up. clearAdFields empties it again, so the next
     * request reads the id afresh.
     */
    private var adUnitId = ""

    /**
     * Replaced before every load with a request built from getTargetableList, and reset by
     * clearAdFields.
     */
    private var adRequest = AdvertisingUtils.getAdRequest()

    private var publisherAdView: AdManagerAdView? = null

    /**
     * The stub is inflated on first access and the result is cached, so inflate, which a ViewStub
     * allows only once, never runs twice. If the inflated layout already holds a child that is an
     * AdManagerAdView, that child becomes publisherAdView. A child of any other type leaves the
     * field unchanged, and requestDisplayAd then builds its own view.
     */
    val adContainer: ViewGroup by lazy {
        val viewStub = findViewById<ViewStubCompat>(R.id.adLayout).inflate() as ViewGroup
        if (viewStub.childCount >= 1) {
            try {
                publisherAdView = viewStub.getChildAt(0) as AdManagerAdView
            } catch (ex: ClassCastException) {
            }

        }
        viewStub
    }

    private var adZoneId = ""

    /**
     * Set by the zone listener from load results and hasAds reports. showVeldaRix reads it to
     * decide whether to reveal the zone.
     */
    private var shouldShowVeldaRix = false

    /**
     * While true, the VeldaRix zone stays hidden. showVeldaRix and initVeldaRix(showAdMob =
     * true) clear it; hideVeldaRix sets it again.
     */
    var isSpotlight = true
        private set

    /**
     * Sets the container's visibility from the display ad's result: shown on load, hidden on
     * failure or close. Failures are logged with the unit id, the size and the targeting.
     */
    private val adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                adContainer.visibility = View.VISIBLE
                Timber.tag("Advertising").i("Loaded display ad. Ad should now be visible.")
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                super.onAdFailedToLoad(error)
                adContainer.visibility = View.GONE
                AdvertisingUtils.logError(error.code, adUnitId, AdvertisingUtils.getAdSize(this@BaseAdsActivity), adRequest.customTargeting)
            }

            override fun onAdClosed() {
                super.onAdClosed()
                adContainer.visibility = View.GONE
                Timber.i("Closed ad. Ad should no longer be visible.")
            }
        }

    private val veldaRixAdZoneListener = object : AaZoneView.Listener {

            override fun onAdLoaded() {
                // Even after a successful load, the zone stays hidden while spotlight is on.
                findViewById<AaZoneView>(R.id.publisherVeldaRixView).setAdZoneVisibility(!isSpotlight)
                findViewById<AaZoneView>(R.id.publisherVeldaRixView).visibility = if (isSpotlight) View.GONE else View.VISIBLE
                // Records that an ad exists, so a later showVeldaRix can reveal it without
                // reloading.
                shouldShowVeldaRix = true
                // The app-wide add-item listener is passed to onStart only while the zone view has
                // no click listeners.
                if(!findViewById<AaZoneView>(R.id.publisherVeldaRixView).hasOnClickListeners()) {
                    findViewById<AaZoneView>(R.id.publisherVeldaRixView).onStart(MiteFenApplication.INSTANCE.veldaRixAddItemListener)
                }

                Timber.tag("Advertising").i("Loaded display veldarix ad. Ad should now be visible.")
            }

            // Clearing the flag makes a later showVeldaRix keep the zone hidden until another load
            // succeeds.
            override fun onAdLoadFailed() {
                shouldShowVeldaRix = false
                findViewById<AaZoneView>(R.id.publisherVeldaRixView).setAdZoneVisibility(false)
                findViewById<AaZoneView>(R.id.publisherVeldaRixView).visibility = View.GONE
                Analytics.trackEvent("Advertising", "ad_adapted_error")
            }

            // The zone is shown only when it has ads and spotlight is off. hasAds is kept for
            // showVeldaRix either way.
            override fun onZoneHasAds(hasAds: Boolean) {
                findViewById<AaZoneView>(R.id.publisherVeldaRixView).setAdZoneVisibility(hasAds && !isSpotlight)
                findViewById<AaZoneView>(R.id.publisherVeldaRixView).visibility = if (hasAds && !isSpotlight) View.VISIBLE else View.GONE
                shouldShowVeldaRix = hasAds
                Timber.tag("Advertising").i("HasAds veldarix ad. Ad Zone Id = %1\$s, HasAds %2\$s", adZoneId, hasAds)
            }

        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Only 7-inch tablets on the legacy premium setup re-request the ad after a configuration
        // change such as rotation. Other devices keep the current ad.
        if (AdvertisingUtils.useLegacyDFPPremium() && resources.getBoolean(R.bool.is7inTablet)){
            requestDisplayAd()
        }
    }

    /**
     * Because adContainer is lazy, calling this also inflates the container if it was not inflated
     * yet. Afterwards, the next requestDisplayAd builds a new ad view and looks up the unit id
     * again.
     */
    fun clearAdFields() {
        //Clear all fields + ad container
        adUnitId = ""
        adRequest = AdvertisingUtils.getAdRequest()
        publisherAdView?.destroy()
        publisherAdView = null
        adContainer.removeAllViews()
    }

    /**
     * The from argument is only logged. The zone id is chosen in this order: a non-empty argument,
     * else the id stored by an earlier call, else a resource lookup when adZoneResId > 0. For
     * example, an empty zoneId with no stored id and adZoneResId 5 resolves from resource 5, and a
     * later call with an empty zoneId reuses that id.
     */
    fun initVeldaRix(zoneId: String, showAdMob: Boolean, from: String?) {
        Log.e("INIT ADAPTED", "!!!!!!!!!!!!!")
        Log.e("SHOW ADS", ": " + showAdMob)
        Log.e("FROM ", ": " + from)
        // A false showAdMob leaves isSpotlight as it was. This method never sets it back to true.
        if (showAdMob) {
            isSpotlight = false
        }

        if (zoneId.isNotEmpty()) {
            this.adZoneId = zoneId
        }

        if (this.adZoneId.isEmpty() && adZoneResId > 0) {
            this.adZoneId = AdvertisingUtils.getAdZoneId(adZoneResId)
        }

        Log.e("ZONE ID:", ": " + this.adZoneId)
        findViewById<AaZoneView>(R.id.publisherVeldaRixView).init(this.adZoneId)
        findViewById<AaZoneView>(R.id.publisherVeldaRixView).onStart(veldaRixAdZoneListener)
    }

    /**
     * Clears spotlight even when there is nothing to show, so a later load or hasAds report can
     * still reveal the zone.
     */
    fun showVeldaRix() {
        isSpotlight = false
        if (shouldShowVeldaRix) {
            findViewById<AaZoneView>(R.id.publisherVeldaRixView).setAdZoneVisibility(true)
            findViewById<AaZoneView>(R.id.publisherVeldaRixView).visibility = View.VISIBLE
        } else {
            findViewById<AaZoneView>(R.id.publisherVeldaRixView).setAdZoneVisibility(false)
            findViewById<AaZoneView>(R.id.publisherVeldaRixView).visibility = View.GONE
        }
    }

    /**
     * Hides the zone without unloading it. shouldShowVeldaRix is kept, so showVeldaRix can reveal
     * the zone again.
     */
    fun hideVeldaRix() {
        isSpotlight = true
        findViewById<AaZoneView>(R.id.publisherVeldaRixView).setAdZoneVisibility(false)
        findViewById<AaZoneView>(R.id.publisherVeldaRixView).visibility = View.GONE
    }

    /**
     * Entirely resets the ad object and reloads the ad; delayed when an ad view already exists.
     */
    @JvmOverloads
    fun invalidateDisplayAdUnit(delay: Long = 50) {
        Timber.tag("Advertising").i("Invalidating display ad unit; ad unit ID has changed.")
        // With no ad view there is nothing to post on, so the reset runs at once. Otherwise the
        // reset is posted on the existing view's queue to run after the delay, 50 ms by default,
        // and that view is then destroyed inside clearAdFields.
        if (publisherAdView == null) {
            clearAdFields()
            requestDisplayAd()
        } else {
            publisherAdView?.postDelayed({
                clearAdFields()
                requestDisplayAd()
            }, delay)
        }
    }

    fun requestDisplayAd() {
        // When ads are disabled, the fields are still cleared, which removes any ad already in the
        // container.
        if (displayAdsDisabled()) {
            clearAdFields()
            return
        }

        lazilyLoadDisplayAdValues()

        //Build ad view if needed
        if (publisherAdView == null) {
            publisherAdView = AdManagerAdView(this)
            adContainer.addView(publisherAdView)
        }

        //Setting it only if it's null
        if (publisherAdView?.adUnitId == null) {
            // An AdManagerAdView accepts its ad unit id only once, so a view taken from the layout
            // keeps the id it already has.
            publisherAdView?.adUnitId = adUnitId
        }

        //Setting ad size if it's empty
        if (publisherAdView?.adSizes.isNullOrEmpty()) {
            // Sizes are set once per view, so a size computed for an earlier configuration stays
            // until clearAdFields replaces the view.
            publisherAdView?.setAdSizes(AdvertisingUtils.getAdSize(this))
        }

        publisherAdView?.adListener = adListener
        Timber.tag("Advertising")
            .i("Requesting display ad. Ad Unit Id = %1\$s; ad size = %2\$s; targeting = %3\$s", adUnitId, AdvertisingUtils.getAdSize(this),
                adRequest.customTargeting.toString())
        //Request refresh ad
        publisherAdView?.loadAd(adRequest)
    }

    /**
     * Loads the ad unit ID and ad request
     */
    fun lazilyLoadDisplayAdValues() {
        //Sets ad unit ID
        if (adUnitId.isEmpty()) {
            // Looked up only while empty, that is, on the first request and after clearAdFields.
            // The targeting below is rebuilt on every call.
            adUnitId = AdvertisingUtils.getAdUnitId(adUnitSuffixResId)
        }

        //Builds the ad request from the targetable list
        adRequest = AdvertisingUtils.getAdRequest(getTargetableList())

    }

    fun displayAdsDisabled(): Boolean {
        // && binds tighter than ||, so ads are off when both resource ids are zero or less, or
        // when AdvertisingUtils disables ads. For example, adUnitSuffixResId 0 with adZoneResId 7
        // still counts as enabled.
        return adUnitSuffixResId <= 0 && adZoneResId <= 0 || AdvertisingUtils.adsDisabled()
    }

    override fun onPause() {
        super.onPause()
        publisherAdView?.pause()
    }

    override fun onResume() {
        super.onResume()
        publisherAdView?.resume()
        // The first resume after creation, and any resume after the ad view was cleared, builds
        // and loads a new ad view.
        if (publisherAdView == null) {
            requestDisplayAd()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases only the display ad view. The VeldaRix zone view gets no call here.
        publisherAdView?.destroy()
    }

    override fun onNetworkConnected(networkWasDisconnected: Boolean) {
        super.onNetworkConnected(networkWasDisconnected)
        // VeldaRix SDK init is retried on every network change until it succeeds. The display ad
        // is requested only when the network comes back after an outage.
        if (!MiteFenApplication.hasInitializedVeldaRix && !NetworkUtils.isOffline()) {
            MiteFenApplication.INSTANCE.initVeldaRixSdk()
        }
        if (networkWasDisconnected) {
            requestDisplayAd()
        }
    }
}
