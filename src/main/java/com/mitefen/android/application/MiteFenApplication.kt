/*
 * Starts up the app process and holds its process-wide state. onCreate sets the static INSTANCE
 * first, then plants log trees and starts Firebase, Cloudinary media, the VeldaRix ad SDK, the
 * Room database and other libraries. It ends by sending analytics and starting a profile refresh.
 * The companion object holds lazily built clients (Volley queues over OkHttp, Firebase Analytics
 * and Remote Config, Realm), download and sign-in flags, and helpers that queue or cancel
 * requests; many of these read INSTANCE, so they need onCreate to have run. Remote Config results
 * reach hasForceUpdate and hasRecommendedUpdate through fetchRemoteConfig and appControlUpdate,
 * while ad listeners pass add-to-list items on to GroceryListSyncJobIntentService.
 */
package com.mitefen.android.application

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import android.webkit.CookieManager
import androidx.multidex.MultiDex
import com.veldarix.android.sdk.VeldaRix
import com.veldarix.android.sdk.core.atl.AddToListContent
import com.veldarix.android.sdk.core.atl.AddToListItem
import com.veldarix.android.sdk.ui.messaging.AaSdkAdditContentListener
import com.veldarix.android.sdk.ui.messaging.AaSdkSessionListener
import com.veldarix.android.sdk.ui.messaging.AdContentListener
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.authentication.model.service.MiteFenTokenExchangeJobIntentService
import com.mitefen.android.authentication.model.service.UserProfileJobIntentService
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService
import com.mitefen.android.network.infrastructure.OkHttp3Stack
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.notifications.ChangeLogJobIntentService
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.firebase.AppControlUpdate
import com.mitefen.android.util.firebase.RemoteConfigRepository
import com.mitefen.android.util.logging.FileLoggingTree
import com.mitefen.android.util.ui.DesignUtils
import com.mitefen.android.util.ui.DeviceUtils
import com.cloudinary.android.MediaManager
import com.facebook.FacebookSdk
import com.facebook.network.connectionclass.ConnectionClassManager
import com.facebook.network.connectionclass.ConnectionQuality
import com.facebook.network.connectionclass.DeviceBandwidthSampler
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.GsonBuilder
import com.livefront.bridge.Bridge
import com.livefront.bridge.SavedStateHandler
import com.loopj.android.http.SyncHttpClient
import icepick.Icepick
import io.realm.Realm
import io.realm.RealmConfiguration
import java.net.HttpCookie
import java.util.concurrent.TimeUnit
import net.danlew.android.joda.JodaTimeAndroid
import okhttp3.OkHttpClient
import timber.log.Timber

class MiteFenApplication : com.mitefen.android.MiteFenApplication() {
    var percentProgress = 0
    var currentProgress = 0
    /**
     * Last seen Configuration orientation; it starts at 0, so the first change that reports a real
     * orientation resets the cached screen sizes.
     */
    private var orientation = 0
    var downloadingFolder = ""
    var maxMyRecipes = 0
    var aaRecipeListenerIsSet = false
    var aaSpotlightListenerIsSet = false
    var aaEditFoldersListenerIsSet = false
    var aaArticleListenerIsSet = false
    /**
     * Set by the session listener from getVeldaRixSessionListener each time the SDK reports
     * whether it has ads.
     */
    var hasVeldaRixAdsToServe = false
    var appDatabase: AppDatabase? = null // Room database singleton that is initialized at app start.
        private set

    /**
     * Separate Volley queue; cancelPendingRequests and cancelAllRequests clear it alongside
     * requestQueue.
     */
    val myRecipesDownloadRequestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(this, OkHttp3Stack(OkHttpClient()))
    }

    /**
     * Created on first use, which needs the application context; addToRequestQueue adds every
     * accepted request here.
     */
    val requestQueue: RequestQueue by lazy {
        Volley.newRequestQueue(this, OkHttp3Stack(OkHttpClient()))
    }

    /**
     * Zone-filtered listener: content from any zone other than the phone or tablet banner zone ids
     * in resources is ignored and not acknowledged.
     */
    val veldaRixAddItemListener: AdContentListener = object : AdContentListener {
        override fun onContentAvailable(zoneId: String, content: AddToListContent) {
            if (zoneId == INSTANCE.getString(R.string.veldarix_bannerad_zoneid) || zoneId == INSTANCE.getString(
                    R.string.veldarix_bannerad_tablet_zoneid
                )
            ) {
                Analytics.trackEvent("Advertising", "VeldaRix Content Received")
                val items = ArrayList<AddToListItem?>()
                items.addAll(content.items)
                // Acknowledges only after the items are copied into a local list, which is then
                // handed to the grocery list service.
                content.acknowledge()
                GroceryListSyncJobIntentService.startServiceToAddVeldaRixItemsToGroceryList(items)
            }
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Must run right after the base context is attached so classes in secondary dex files can
        // load before onCreate.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first because fileLoggingTree and most companion members read INSTANCE, and a
        // lateinit read before this would throw.
        INSTANCE = this
        Timber.plant(fileLoggingTree)
        // Firebase's own start-up provider is not registered in this build's manifest.
        FirebaseApp.initializeApp(this)
        // Firebase has to be initialized above before Crashlytics is used here and by
        // CrashReportingTree.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        MediaManager.init(this)
        Timber.plant(CrashReportingTree())
        initBridge()
        initVeldaRixSdk()
        // Any file named MiteFen.db is removed on every start, before the Room database is opened
        // below.
        if (INSTANCE.getDatabasePath("MiteFen.db").exists()) {
            INSTANCE.deleteDatabase("MiteFen.db")
        }
        appDatabase = AppDatabase.getAppDataBase(this)
        JodaTimeAndroid.init(this)
        // Plants or removes the debug tree to match the stored preference.
        setLoggingEnabled(Preferences.isLoggingEnabled)
        FacebookSdk.sdkInitialize(this)
        // Any exception from setting the cookie is discarded so the remaining start-up steps still
        // run.
        try {
            setWebCookies()
        } catch (e: Exception) {
        }
        Analytics.sendSessionDimensions()
        Analytics.sendUserDimensions()
        // Runs after the analytics dimensions are sent; the work itself is delegated to job
        // services chosen by login type.
        updateProfile()
        Analytics.trackEvent("application", "application_active")
    }

    /**
     * Routes saved-state handling for Bridge through Icepick, so annotated fields are saved and
     * restored by Icepick.
     */
    fun initBridge() {
        Bridge.initialize(applicationContext, object : SavedStateHandler {
            override fun saveInstanceState(target: Any, state: Bundle) {
                Icepick.saveInstanceState(target, state)
            }

            override fun restoreInstanceState(target: Any, state: Bundle?) {
                Icepick.restoreInstanceState(target, state)
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val orientation = newConfig.orientation
        // Compares with the stored value so that configuration changes leaving the orientation
        // unchanged, such as a locale change, do not reset screen sizes.
        if (orientation != this.orientation) {
            this.orientation = orientation
            DeviceUtils.resetScreenSizes()
        }
    }

    /**
     * Uses the production environment and registers both the session and add-to-list listeners
     * before start; the flag is set only after start returns.
     */
    fun initVeldaRixSdk() {
        Timber.tag("VeldaRix").e("Initializing VeldaRix SDK.")
        val appId: String = getString(R.string.ad_adapted_app_id)
        VeldaRix.withAppId(appId).inEnv(VeldaRix.Env.PROD)
            .setSdkSessionListener(getVeldaRixSessionListener())
            .setSdkAdditContentListener(getAddToListListener())
            .start(this)
        hasInitializedVeldaRix = true
        Analytics.trackEvent("Advertising", "ad_adapted_initialized")
    }

    fun getAddToListListener(): AaSdkAdditContentListener {
        return object : AaSdkAdditContentListener {
            /**
             * Unlike veldaRixAddItemListener, this accepts content without checking the zone.
             */
            override fun onContentAvailable(content: AddToListContent) {
                val items = ArrayList<AddToListItem?>()
                items.addAll(content.items)
                content.acknowledge()
                GroceryListSyncJobIntentService.startServiceToAddVeldaRixItemsToGroceryList(items)
            }
        }
    }

    /**
     * The listener ignores availableZoneIds and keeps only the boolean.
     */
    fun getVeldaRixSessionListener(): AaSdkSessionListener {
        return object : AaSdkSessionListener {
            override fun onHasAdsToServe(hasAdsToServe: Boolean, availableZoneIds: List<String>) {
                hasVeldaRixAdsToServe = hasAdsToServe
            }
        }
    }

    @Throws(Exception::class)
    fun setWebCookies() {
        val session = HttpCookie("bigovenapp", "mitefen/6.2.31")
        session.path = "/"
        session.domain = ".recipes.example"
        val protocol: String
        protocol = if (session.secure) "https://" else "http://"
        val url = protocol + session.domain + session.path
        val cookieManager = CookieManager.getInstance()
        // Any existing cookie for the URL, whatever its name, stops the write, so the value is set
        // at most once per stored cookie jar.
        if (cookieManager.getCookie(url) != null) {
            return
        }
        cookieManager.setCookie(url, session.name + "=" + session.value + "; domain=" + session.domain)
        // Flushes so the cookie is written to persistent storage rather than only held in memory.
        cookieManager.flush()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Preferences.save(false)
    }

    fun updateProfile() {
        // Basic-auth sessions go through a token exchange; all other users get a plain profile
        // refresh.
        if (MiteFenAccountUtils.isLoggedInWithBasicAuth()) {
            MiteFenTokenExchangeJobIntentService.start()
        } else {
            UserProfileJobIntentService.startServiceToUpdateUserProfile(INSTANCE)
        }
    }

    /**
     * Only the first extra whose value is an ArrayList is split; intents without such an extra, or
     * without extras, go out unchanged in one broadcast.
     */
    override fun sendBroadcast(intent: Intent) {
        var defaultBehavior = true
        val extrasBundle = intent.extras
        if (null != extrasBundle) {
            val extrasIter: Iterator<String?> = extrasBundle.keySet().iterator()
            while (extrasIter.hasNext()) {
                val key = extrasIter.next()
                val valueObject = extrasBundle[key]
                if (valueObject is ArrayList<*>) {
                    defaultBehavior = false
                    Log.e("ACTION", ": " + intent.action)
                    Log.e("KEY", ": " + key)
                    val arrayListToSplit = extrasBundle[key] as ArrayList<*>
                    val size = arrayListToSplit.size
                    // Broadcast the list in batches of 100 items; "LastCall" marks the final batch.
                    val batchCount = size / 100 + if (size % 100 == 0) 0 else 1
                    if (batchCount > 0) {
                        for (batchIndex in 0 until batchCount) {
                            val startIndex = batchIndex * 100
                            // The last batch ends at size, so a partial batch never indexes past
                            // the list.
                            val endIndex = ((batchIndex + 1) * 100).coerceAtMost(size)
                            @Suppress("UNCHECKED_CAST")
                            val batchList = ArrayList(arrayListToSplit.subList(startIndex, endIndex)) as ArrayList<Parcelable>
                            extrasBundle.putParcelableArrayList(key, batchList)
                            extrasBundle.putBoolean("LastCall", batchIndex == batchCount - 1)
                            intent.putExtras(extrasBundle)
                            super.sendBroadcast(intent)
                        }
                    } else {
                        extrasBundle.putBoolean("LastCall", true)
                        intent.putExtras(extrasBundle)
                        super.sendBroadcast(intent)
                    }
                    // Stops after the first list extra, so any later list extras are sent as they
                    // are inside each batch.
                    break
                }
            }
            if (defaultBehavior) {
                super.sendBroadcast(intent)
            }
        } else {
            super.sendBroadcast(intent)
        }
    }

    /**
     * Forwards log calls at INFO level and above to Crashlytics; a throwable is recorded as a
     * non-fatal exception and the message is dropped, otherwise the message is added to the crash
     * log.
     */
    class CrashReportingTree : Timber.Tree() {
        protected override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return
            }
            if (t != null) {
                FirebaseCrashlytics.getInstance().recordException(t)
            } else {
                FirebaseCrashlytics.getInstance().log(message)
            }
        }
    }

    @SuppressLint("SupportAnnotationUsage")
    companion object {
        @JvmField
        val TAG: String = MiteFenApplication::class.java.simpleName

        @JvmStatic
        lateinit var INSTANCE: MiteFenApplication
            private set
        /**
         * Holds the one DebugTree planted by setLoggingEnabled, so it can be uprooted later.
         */
        private var debugTree: Timber.DebugTree? = null

        @JvmStatic
        var hasConsumedPurchases = false
        /**
         * Guards startOfflineDataDownload; onLoggedIn sets it and onSignedOut clears it.
         */
        private var hasStartedDownload = false
        private var hasRegisteredConnectionListener = false
        var hasInitializedVeldaRix = false
            private set
        var hasRegisteredPushNotifications = false

        // Network requests
        val syncHttpClient: SyncHttpClient by lazy {
            SyncHttpClient()
        }

        // Logging
        @JvmStatic
        val fileLoggingTree: FileLoggingTree by lazy { FileLoggingTree(INSTANCE) }

        // Google Firebase
        @JvmStatic
        val firebaseAnalytics: FirebaseAnalytics by lazy {
            // On first access, turns on collection, sets a one-hour session timeout and tags the
            // user id and user level from current preferences; later login changes do not update
            // them here.
            FirebaseAnalytics.getInstance(INSTANCE).apply {
                setAnalyticsCollectionEnabled(true)
                setSessionTimeoutDuration(3600000L)
                setUserId(Preferences.userId.toString())
                setUserProperty("user_level", MiteFenAccountUtils.getUserLevel())
            }
        }

        @JvmStatic
        @get:JvmName("remoteConfig")
        val remoteConfig: FirebaseRemoteConfig by lazy {
            FirebaseRemoteConfig.getInstance().apply {
                // Allows fetches at most hourly, but the fetch below passes an expiration of 0, so
                // the first access always asks the server for fresh values.
                setConfigSettingsAsync(
                    FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(60 * 60).build()
                )
                setDefaultsAsync(R.xml.remote_config_defaults)
                fetchRemoteConfig(this, 0)
            }
        }

        @JvmStatic
        fun getRemoteConfig() = remoteConfig

        // Realm Local Database
        private val realm: Realm by lazy {
            Realm.init(INSTANCE)
            Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("mitefen.realm").build())
            Realm.getDefaultInstance()
        }

        @JvmStatic
        fun getConnectionQuality(): ConnectionQuality {
            if (!hasRegisteredConnectionListener) {
                // The listener is registered only once per process; each bandwidth change then
                // calls DesignUtils.onNetworkStateChanged.
                ConnectionClassManager.getInstance().register { DesignUtils.onNetworkStateChanged() }
                hasRegisteredConnectionListener = true
            }
            Timber.tag("App Startup").i("Initializing connection quality listener.")
            return ConnectionClassManager.getInstance().currentBandwidthQuality
        }

        @JvmStatic
        fun onLoggedIn() {
            // Marked as started so a later startOfflineDataDownload in this session does nothing.
            hasStartedDownload = true
            MyRecipesJobIntentService.startServiceToPopulateMyRecipesFromServer()
            GroceryListSyncJobIntentService.startServiceToPopulateGroceryList()
            MyRecipesJobIntentService.startServiceToPopulateAutocompleteIngredients()
        }

        @JvmStatic
        fun onSignedOut() {
            hasConsumedPurchases = false
            hasStartedDownload = false
            hasRegisteredPushNotifications = false
        }

        fun startOfflineDataDownload() {
            if (hasStartedDownload) {
                return
            }
            hasStartedDownload = true
            // Result 2 (first run ever) triggers a full download; results 1 and 3 either sync My
            // Recipes or resume its download, depending on the stored flag, and then check the
            // change log.
            if (2 == appVersionCheck) {
                Timber.tag("App Startup").i("Beginning download of offline data.")
                Timber.tag("App Startup").i("Beginning download of My Recipes")
                MyRecipesJobIntentService.startServiceToPopulateMyRecipesFromServer()
                Timber.tag("App Startup").i("Beginning download of Grocery List")
                GroceryListSyncJobIntentService.startServiceToPopulateGroceryList()
                Timber.tag("App Startup").i("Beginning download of Autocomplete Ingredients")
                MyRecipesJobIntentService.startServiceToPopulateAutocompleteIngredients()
                Analytics.setUserIdentifier(Preferences.userId.toString())
            } else {
                if (Preferences.getMyRecipesNeedsUpdate()) {
                    Timber.tag("App Startup").i("Syncing My Recipes.")
                    MyRecipesJobIntentService.startServiceToSyncMyRecipes()
                } else {
                    Timber.tag("App Startup").i("Resuming My Recipes download.")
                    MyRecipesJobIntentService.startServiceToResumeMyRecipesDownload()
                }
                Timber.tag("App Startup").i("Checking change log.")
                ChangeLogJobIntentService.start()
            }
        }

        @JvmStatic
        fun getRemoteConfigSummary(): String {
            val sb: StringBuilder = StringBuilder()
            // An empty prefix matches every key, so the summary lists all Remote Config values,
            // each followed by blank lines.
            val keys = remoteConfig.getKeysByPrefix("")
            for (key in keys) {
                sb.append(key).append(" = ").append(remoteConfig.getValue(key).asString()).append("\n\n\n")
            }
            return sb.toString()
        }

        /**
         * The default expiration is 12 hours, or 43,200 seconds. Only a successful fetch activates
         * the values, resets the ads environment and drops the cached RemoteConfigRepository. A
         * failed fetch changes nothing.
         */
        fun fetchRemoteConfig(config: FirebaseRemoteConfig = remoteConfig, cacheExpiration: Long = TimeUnit.HOURS.toSeconds(12)) {
            config.fetch(cacheExpiration).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Activates through the shared remoteConfig rather than the config argument,
                    // so passing another instance still activates the shared one.
                    remoteConfig.activate()
                    Preferences.resetAdsEnvironment()
                    RemoteConfigRepository.destroyInstance()
                }
            }
        }

        @JvmStatic
        fun forceRemoteConfigRefresh() {
            Timber.i("Forcing a refresh of Remote Config.")
            // An expiration of 0 makes the fetch bypass cached values.
            fetchRemoteConfig(cacheExpiration = 0)
        }

        fun getAppControlUpdateAndroidJSON(): String? {
            val json: String = remoteConfig.getString("app_control_update_android")
            Timber.d("Remote Config Summary: \n" + getRemoteConfigSummary())
            // A blank value starts a forced refresh and returns null for now; the caller gets the
            // new value only on a later read.
            if (json.isBlank()) {
                forceRemoteConfigRefresh()
                return null
            } else {
                return json
            }
        }

        /**
         * Update criteria parsed from the Firebase Remote Config JSON on first access.
         */
        val appControlUpdate: AppControlUpdate? by lazy {
            // Gson returns null for null input, and lazy caches that result, so a blank value on
            // first access leaves this null for the whole process even after a later fetch
            // succeeds.
            GsonBuilder().create().fromJson(getAppControlUpdateAndroidJSON(), AppControlUpdate::class.java)
        }

        fun hasForceUpdate() = appControlUpdate?.let {
            val forceUpdateMinVersion = it.forceUpdateMinVersion
            // Applies only when enabled and the type is force_update or all; for example, a
            // minimum of 380 gives true because 376 < 380, while 376 or 0 gives false.
            if (null != appControlUpdate && appControlUpdate!!.enabled && (appControlUpdate?.updateType == "force_update" || appControlUpdate?.updateType == "all")) {
                forceUpdateMinVersion > 0 && 376 < forceUpdateMinVersion
            } else {
                false
            }
        } ?: false

        fun hasRecommendedUpdate() = appControlUpdate?.let {
            val recommendUpdateMinVersion = it.recommendUpdateMinVersion
            // Same rule as hasForceUpdate but with recommend_update or all; a minimum of 377 gives
            // true and a minimum of 376 gives false.
            if (null != appControlUpdate && appControlUpdate!!.enabled && (appControlUpdate?.updateType == "recommend_update" || appControlUpdate?.updateType == "all")) {
                recommendUpdateMinVersion > 0 && 376 < recommendUpdateMinVersion
            } else {
                false
            }
        } ?: false

        @JvmStatic
        fun setLoggingEnabled(enabled: Boolean) {
            // Calling it again with the same value does nothing, so at most one DebugTree is ever
            // planted.
            if (enabled && debugTree == null) {
                debugTree = Timber.DebugTree()
                Timber.plant(debugTree!!)
            } else if (!enabled && debugTree != null) {
                Timber.uproot(debugTree!!)
                debugTree = null
            }
        }

        val appVersionCheck: Int by lazy {
            Timber.tag("App Startup").i("Performing app version check.")
            // Computed once per process and then cached, so all callers in that process see the
            // same start result.
            val appVersion: Int = Preferences.AppVersionCheck.checkAppStart()
            val message = when (appVersion) {
                2 -> "First time running MiteFen app."
                3 -> "First time running this app version."
                1 -> "Normal run"
                else -> "Not set"
            }
            Timber.tag("App Startup").i("App version check complete. Result: $message")
            appVersion
        }

        @JvmStatic
        fun <T> addToRequestQueue(req: Request<T>, tag: String?) {
            // Offline requests never reach the queue; the NoConnectionError goes straight to the
            // request's own error handling.
            if (NetworkUtils.isOffline()) {
                req.deliverError(
                    NoConnectionError(
                        Exception(
                            INSTANCE
                                .getString(R.string.network_connectivity_error)
                        )
                    )
                )
                return
            }
            // set the default tag if tag is empty
            if (req.tag == null) {
                req.setTag(if (TextUtils.isEmpty(tag)) TAG else tag)
            }
            // Starts bandwidth sampling so ConnectionClassManager has data for
            // getConnectionQuality.
            DeviceBandwidthSampler.getInstance().startSampling()
            INSTANCE.requestQueue.add(req)
        }

        @JvmStatic
        fun <T> addToRequestQueue(req: Request<T>) {
            addToRequestQueue(req, TAG)
        }

        @JvmStatic
        fun cancelPendingRequests(tag: Any) {
            INSTANCE.requestQueue.cancelAll(tag)
            INSTANCE.myRecipesDownloadRequestQueue.cancelAll(tag)
        }

        @JvmStatic
        fun cancelAllRequests() {
            // The filter accepts every request, so both queues are emptied whatever the tags.
            INSTANCE.myRecipesDownloadRequestQueue.cancelAll(RequestQueue.RequestFilter { true })
            INSTANCE.requestQueue.cancelAll(RequestQueue.RequestFilter { true })
        }
    }
}
