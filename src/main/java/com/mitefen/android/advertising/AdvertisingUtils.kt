/*
 * Builds Google Ad Manager requests and handles the ads that come back. getAdRequest merges the
 * fixed DEFAULT_TARGETING_PARAMS with targeting from callers, then adds the KEYWORDS and a SHA-256
 * PPID made from the stored user id. getAdSize picks a banner size from the ad unit prefix and the
 * device's tablet flags. The native-ad helpers read text fields from NativeCustomFormatAd values.
 * The two logError overloads sort ad load error codes into local logs, analytics events and server
 * logs.
 */
package com.mitefen.android.advertising

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.logging.ServerLog
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.util.version.BuildUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.google.common.collect.ImmutableMap
import timber.log.Timber
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.Arrays

object AdvertisingUtils {

    /**
     * Sent to MobileAds only when Preferences.showGoogleFillerAds is on; the list is mutable, so
     * its contents can change at runtime.
     */
    @JvmField
    val TEST_DEVICE_IDS = mutableListOf(
        "B5FDC983744D61EBAD7E7F3B4B1CBD77",
        "BB3C639E6AF67896931C1604B1033D03",
        "5198C6813BF2AF3D020B6F5C32C9C91A",
        "94E3C850ED2F57AAB21334A8AD8C6510",
        "E8E816B69BB4A968A895220818230E2A",
        "4B097F6AB1253C89EBCE52BBC8555201",
        "B3EEABB8EE11C2BE770B684D95219ECB",
        "5EA69776F79968F22E97160973314B89",
        "381362B7808D20ACE60E8C7AC4DC4880"
    )

    @JvmField
    val TEST_FACEBOOK_HASHES = arrayOf(
        "976ed661b5f8b1c6172a6ed66f855005",
        "c80f0c18c36df00001d86c8c1df82cfc"
    )

    /**
     * Added as keywords to every request that getAdRequest builds.
     */
    @JvmField
    val KEYWORDS = arrayOf(
        "Cooking",
        "Recipes",
        "Foodie",
        "Menus",
        "Grocery",
        "Groceries",
        "Kitchen",
        "Food"
    )

    /**
     * Built once, when the object is first accessed, so session count, groups and user level are a
     * snapshot from that moment and do not follow later preference changes in the same process.
     */
    @JvmField
    val DEFAULT_TARGETING_PARAMS: ImmutableMap<String, String> =
        ImmutableMap.of<String, String>(
            "appVersion", "6.2.31",
            "session", Preferences.applicationRunCount.toString(),
            "sessionGroup", BuildUtils.getSessionGroup(),
            "installedGroup", BuildUtils.getInstallationGroup(),
            "userLevel", MiteFenAccountUtils.getUserLevel().lowercase()
        )

    /**
     * Both logError overloads look up codes here; a code that is not listed gives null, and the
     * log shows "null".
     */
    @JvmField
    val HUMAN_READABLE_AD_REQUEST_ERRORS: ImmutableMap<Int, String> = ImmutableMap.of(
        AdRequest.ERROR_CODE_INTERNAL_ERROR, "Google Internal Error (We cannot fix)",
        AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid Ad Request Error. Requires MiteFen client-side update; we've created a malformed request.",
        AdRequest.ERROR_CODE_NETWORK_ERROR, "Network Connection Error. DFP took too long to respond with an ad. Check your connection.",
        AdRequest.ERROR_CODE_NO_FILL, "No Fill Error. DFP has no ad to deliver for the request made. This could be due to incorrect targeting or simply no ads available."
    )

    fun adsDisabled(): Boolean {
        // Ads are off only for users with ad_free_requirement access; Preferences.forceAds turns
        // them back on even for those users.
        return MiteFenAccountUtils.isAuthorizedForFeatureAccess("ad_free_requirement") && !Preferences.forceAds
    }

    @JvmStatic
    fun getAdUnitId(resourceId: Int): String {
        // The resource string gets the stored prefix, so one resource can resolve to different ad
        // units as the prefix changes.
        return Preferences.adUnitIdPrefix + MiteFenApplication.INSTANCE.getString(resourceId)
    }

    @JvmStatic
    fun getAdZoneId(resourceId: Int): String {
        // Unlike getAdUnitId, no prefix is added here.
        return MiteFenApplication.INSTANCE.getString(resourceId)
    }

    fun getAdRequest(): AdManagerAdRequest {
        // With no targetables, the request carries only the defaults, the keywords and the PPID.
        return getAdRequest(null)
    }

    @JvmStatic
    fun getAdRequest(targetables: List<Targetable>?): AdManagerAdRequest {
        val builder = AdManagerAdRequest.Builder()

        if (Preferences.showGoogleFillerAds) {
            // setRequestConfiguration sets the test device ids for MobileAds as a whole, not just
            // for this builder.
            val config = RequestConfiguration.Builder().setTestDeviceIds(TEST_DEVICE_IDS).build()
            MobileAds.setRequestConfiguration(config)
        }

        // Targetables are merged in list order, so a later key replaces an earlier one and any
        // default; for example, a targetable with userLevel=pro overrides the default userLevel.
        val targetingParameters = HashMap<String, String?>(DEFAULT_TARGETING_PARAMS)
        targetables?.forEach { targetables2 -> targetingParameters.putAll(targetables2.customAdTargeting) }
        targetingParameters.keys.forEach {
            // Null values, which the map type allows, are skipped rather than sent.
            targetingParameters[it]?.let { value ->
                builder.addCustomTargeting(
                    it,
                    value
                )
            }
        }

        // Null when the user id is 0 or hashing failed; in that case no PPID is set.
        val publisherProvidedId = ppid

        if (publisherProvidedId != null) {
            builder.setPublisherProvidedId(publisherProvidedId)
        }

        KEYWORDS.forEach { keyword -> builder.addKeyword(keyword) }

        return builder.build()
    }

    @JvmStatic
    fun getAdSize(context: Context): AdSize {
        // Any prefix that is not legacy DFP Premium always gets SMART_BANNER.
        return if (!useLegacyDFPPremium())
            AdSize.SMART_BANNER
        else if (Utils.getBoolean(context, R.bool.is10inTablet) || Utils.getBoolean(
                context,
                R.bool.is7inTablet
            ) && Utils.getConfiguration(context).orientation == Configuration.ORIENTATION_LANDSCAPE
        )
            AdSize.LEADERBOARD
        else
            AdSize.BANNER
    }

    /**
     * Whether the ad unit id prefix contains the DFP Premium network id, i.e. legacy DFP Premium
     * ad units are in use.
     */
    @JvmStatic
    fun useLegacyDFPPremium(): Boolean {
        // A null prefix makes the safe call give null, and "== true" turns that into false.
        return Preferences.adUnitIdPrefix?.contains(MiteFenApplication.INSTANCE.getString(R.string.dfp_premium_network_id)) == true
    }

    /**
     * Create a publisher provided id for DFP from the user id, concatenated with the MiteFen
     * namespace and hashed with sha-256.
     *
     * @return PPID - sha-256 hash of "MiteFen:" + userId, or null if there is no user id
     */
    val ppid: String?
        get() {
            val userId = Preferences.userId
            // A user id of 0 means there is no user, so no PPID is made.
            if (userId != 0) {
                val ppidText = "MiteFen:$userId"
                val hexString = StringBuilder()

                // SHA-256 the user id using standard digest
                var hash: ByteArray? = null
                try {
                    // If the digest throws, the exception is printed and hash stays null, so the
                    // getter returns null.
                    hash = MessageDigest.getInstance("SHA-256").digest(ppidText.toByteArray(Charset.forName("UTF-8")))
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // No PPID if the message digest failed
                if (hash == null) return null

                // Take the byte array and make it a hex string
                hash
                    .map { it.toInt() and 0xff }
                    .forEach {
                        // Adding 0x100 forces three hex digits, so substring(1) keeps a
                        // zero-padded pair: byte 0x0a gives "10a", then "0a". The 32-byte digest
                        // becomes 64 characters.
                        val hex = Integer.toHexString(0x100 + it)
                        hexString.append(hex.substring(1))
                    }

                return hexString.toString()
            }

            return null
        }

    /**
     * Each constructor sends a ServerLog error at once, whether or not the exception is ever
     * thrown.
     */
    class SponsoredAdException : Exception {

        constructor(detailMessage: String, ad: NativeCustomFormatAd, adIdentifierKey: String) : super(detailMessage) {
            // The list of asset names is added only when the ad provides one; otherwise the text
            // is empty.
            val assetsString = ad.availableAssetNames?.run { " available asset names: ${Arrays.toString(this.toTypedArray())}" } ?: ""
            ServerLog.error("Advertising", "NativeAdError for adType: ${ad.getText(adIdentifierKey)} templateId: ${ad.customFormatId}$assetsString with message: $detailMessage")
        }

        constructor(detailMessage: String) : super(detailMessage) {
            ServerLog.error("Advertising", "NativeAdError with message: $detailMessage")
        }
    }

    fun recordImpression(ad: NativeCustomFormatAd?) {
        // A null ad does nothing.
        ad?.recordImpression()
    }

    fun parseInt(ad: NativeCustomFormatAd, idKey: String): Int {
        // Empty or missing text gives 0, and text that is not a number gives -1: "12" gives 12, ""
        // gives 0, "abc" gives -1.
        return try {
            val text = ad.getText(idKey)
            if (!TextUtils.isEmpty(text))
                text?.toString()?.toInt() ?: 0
            else
                0
        } catch (e: NumberFormatException) {
            -1
        }
    }

    fun parseString(ad: NativeCustomFormatAd, key: String?): String? {
        // A null key returns null without asking the ad.
        if (key == null) {
            return null
        }
        val textField = ad.getText(key)
        return textField?.toString()
    }

    /**
     * Logs the error message when requesting DFP for a banner ad.
     * @return `true` for internal errors and for network errors while the device is online.
     */
    fun logError(error: Int, adUnitId: String, size: AdSize, targeting: Bundle): Boolean {
        // Logged for every error code before the code is sorted below.
        Timber.tag("Advertising").e(
            "Error loading display ad for ad unit: %1\$s; ad size: %2\$s; targeting: %3\$s; error: %4\$s",
            adUnitId,
            size,
            targeting.toString(),
            HUMAN_READABLE_AD_REQUEST_ERRORS[error]
        )

        // Only an internal error, or a network error while the device is online, returns true;
        // invalid request, no fill and unknown codes return false.
        when (error) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                Analytics.trackEvent("Advertising", "DisplayAdError", "GoogleInternalLoadError")
                return true
            }
            AdRequest.ERROR_CODE_INVALID_REQUEST -> {
                ServerLog.error(
                    "Advertising",
                    "Invalid request for display ad was made; ad unit id: $adUnitId ad size: height=${size.height} width=${size.width} targeting parameters: $targeting"
                )
                return false
            }
            AdRequest.ERROR_CODE_NETWORK_ERROR ->
                return !NetworkUtils.isOffline()
            AdRequest.ERROR_CODE_NO_FILL ->
                return false
            else ->
                return false
        }
    }

    /**
     * Returns nothing: it only logs and tracks, and unknown codes get only the Timber line.
     */
    fun logError(error: Int, adUnitId: String, nativeFormatAdId: String) {
        Timber.tag("Advertising").e(
            "Error loading native ad for ad unit: %1\$s; and native custom template: %2\$s; Error: %3\$s",
            adUnitId,
            nativeFormatAdId,
            HUMAN_READABLE_AD_REQUEST_ERRORS[error]
        )

        when (error) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR ->
                Analytics.trackEvent("Advertising", "NativeAdError", "GoogleInternalLoadError")
            AdRequest.ERROR_CODE_INVALID_REQUEST ->
                ServerLog.error(
                    "Advertising",
                    "Invalid request for native ad was made; ad unit id: $adUnitId native format ad id: $nativeFormatAdId"
                )
            // No fill is logged by Timber alone, with no analytics event or server log.
            AdRequest.ERROR_CODE_NO_FILL -> {
            }
            AdRequest.ERROR_CODE_NETWORK_ERROR ->
                Analytics.trackEvent("Advertising", "NativeAdError", "NetworkConnectivityLoadError")
        }
    }
}
