/*
 * Keeps the app's settings and the signed-in user's data in memory, loaded from the default
 * SharedPreferences. Each property is backed by an InvalidatableLazyImpl delegate whose lambda
 * reads one key with a default. Code that writes keys straight through an editor calls
 * invalidate() on the matching delegates, so later reads go back to storage. save() copies every
 * current property value into storage in one apply(), and the small helper methods assign
 * properties and then call save(). The object also registers itself as a change listener in its
 * initializer and invalidates the delegates of settings keys when they change, while
 * AppVersionCheck uses the stored version code to classify each launch.
 */
package com.mitefen.android.application

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.preference.PreferenceManager
import com.mitefen.android.R
import com.mitefen.android.network.utils.VolleyUtils
import com.mitefen.android.social.Me
import com.mitefen.android.util.kotlin.InvalidatableLazyImpl
import com.mitefen.android.util.ui.Utils
import org.joda.time.DateTime
import timber.log.Timber

/**
 * Легковесный класс для облегчения чтения и сохранения
 * читаемых предпочтений.
 */
object Preferences : SharedPreferences.OnSharedPreferenceChangeListener {

    // общие предпочтения, у которых только одна копия на приложение
    internal val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(MiteFenApplication.INSTANCE)
    /**
     * A separate private preferences file. Only getLegacyUserLevel reads it, as the fallback
     * source for userLevel when the default preferences hold no level.
     */
    internal val legacyPreferences: SharedPreferences = MiteFenApplication.INSTANCE.getSharedPreferences("bigovenpreferences", Context.MODE_PRIVATE)

    /**
     * Each lambda reads one key with its default. invalidate() makes the lambda run again on the
     * next access, which saveUserProfile, clear and onSharedPreferenceChanged rely on after keys
     * change underneath.
     */
    private val usernameDelegate:  InvalidatableLazyImpl<String?>  = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.USERNAME, null) })
    /**
     * There is no setter here. save() writes the current value back each time, so the stored
     * password changes only when the key is written elsewhere or wiped by clear().
     */
    private val passwordDelegate:  InvalidatableLazyImpl<String?>  = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.PASSWORD, null) })

    private val authTokenDelegate: InvalidatableLazyImpl<String?>  = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.MITEFEN_AUTH_TOKEN, null) })
    private val fbAuthTokenDelegate: InvalidatableLazyImpl<String?>  = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.MITEFEN_FB_AUTH_TOKEN, null) })

    private val emailDelegate:     InvalidatableLazyImpl<String?>  = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.EMAIL, null) })

    /**
     * Defaults to false when the key is absent, though setDefaultValues in init may already have
     * stored a value from the XML defaults.
     */
    private val isMetricDelegate:    InvalidatableLazyImpl<Boolean>  = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.IS_METRIC, false) })

    // -1 означает, что дата не задана
    private val proExpirationDateDelegate: InvalidatableLazyImpl<DateTime?> = InvalidatableLazyImpl({
        // The stored long is epoch milliseconds, and -1 is the sentinel for no date, matching what
        // save() and saveUserProfile write for a null date. A stored 0, by contrast, yields
        // DateTime(0), not null.
        val millis = sharedPreferences.getLong(PreferenceKeys.PRO_EXPIRATION_DATE, -1L)
        if (millis == -1L) null else DateTime(millis)
    })

    /**
     * -1 stands for no user id. save() writes that same -1 back when nothing was ever stored.
     */
    private val userIdDelegate:    InvalidatableLazyImpl<Int> = InvalidatableLazyImpl({ sharedPreferences.getInt(PreferenceKeys.USER_ID, -1) })

    private val firstNameDelegate: InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.FIRST_NAME, null) })

    private val lastNameDelegate:  InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.LAST_NAME, null) })

    private val genderDelegate:  InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.GENDER, null) })

    // без сохранённого значения уровень берётся из старых настроек
    private val userLevelDelegate: InvalidatableLazyImpl<String> = InvalidatableLazyImpl({
        // The fallback runs only when USER_LEVEL is absent. getLegacyUserLevel reads the username
        // property, so the derived level depends on whether a username is stored at that moment.
        sharedPreferences.getString(PreferenceKeys.USER_LEVEL, null) ?: getLegacyUserLevel(legacyPreferences)
    })

    private val userAvatarUrlDelegate: InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.USER_AVATAR_URL, null) })

    private val gcmRegistrationIdDelegate: InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.GCM_REGISTRATION_ID, null) })
    /**
     * 0 means no registration time is recorded. resetGcmTokenPrefs puts it back to 0.
     */
    private val gcmRegistrationTimeDelegate: InvalidatableLazyImpl<Long> = InvalidatableLazyImpl({ sharedPreferences.getLong(PreferenceKeys.GCM_REGISTRATION_TIME, 0L) })
    private val gcmRegistrationAppVersionDelegate: InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.GCM_REGISTRATION_APP_VERSION, null) })
    private val isGcmTokenSentToServerDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.SENT_GCM_TOKEN_TO_SERVER, false) })

    /**
     * Notifications default to on, unlike the other boolean flags in this object, which default to
     * false.
     */
    private val enableNotificationsDelegate:   InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.ENABLE_NOTIFICATIONS, true) })

    /**
     * -1 marks that no version was ever recorded. AppVersionCheck.checkAppStart treats that value
     * as a first launch.
     */
    private val lastAppVersionCodeDelegate:   InvalidatableLazyImpl<Int> = InvalidatableLazyImpl({ sharedPreferences.getInt(PreferenceKeys.APP_VERSION, -1) })

    /**
     * Starts at 0 and is incremented by checkAppStart on each launch where the package lookup
     * succeeds.
     */
    private val applicationRunCountDelegate: InvalidatableLazyImpl<Int> = InvalidatableLazyImpl({ sharedPreferences.getInt(PreferenceKeys.APPLICATION_RUN_COUNT, 0) })

    // -1 означает, что дата не задана
    private val applicationInstallDateDelegate: InvalidatableLazyImpl<DateTime?> = InvalidatableLazyImpl({
        val millis = sharedPreferences.getLong(PreferenceKeys.APPLICATION_INSTALL_DATE, -1L)
        if (millis == -1L) null else DateTime(millis)
    })

    /**
     * Review-prompt state. The version codes and the prompt time all default to 0, and save()
     * persists them.
     */
    private val lastAppVersionCodePromptedForReviewDelegate: InvalidatableLazyImpl<Int> = InvalidatableLazyImpl({ sharedPreferences.getInt(PreferenceKeys.LAST_APP_VERSION_PROMPTED, 0) })
    private val lastAppVersionReviewedDelegate: InvalidatableLazyImpl<Int> = InvalidatableLazyImpl({ sharedPreferences.getInt(PreferenceKeys.LAST_APP_VERSION_REVIEWED, 0) })
    private val lastReviewPromptTimeDelegate: InvalidatableLazyImpl<Long> = InvalidatableLazyImpl({ sharedPreferences.getLong(PreferenceKeys.LAST_REVIEW_REMINDER, 0L) })
    private val disableReviewReminderDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.DISABLE_REVIEW_REMINDER, false) })
    private val skipReviewPromptDelayDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.SKIP_REVIEW_PROMPT_DELAY, false) })

    private val showGoogleFillerAdsDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.SHOW_GOOGLE_FILLER_ADS, false) })
    private val showFacebookFillerAdsDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.SHOW_FACEBOOK_FILLER_ADS, false) })
    private val adsEnvironmentDelegate: InvalidatableLazyImpl<String> = InvalidatableLazyImpl({
        // defaultAdsEnvironment is computed only when no environment string is stored. Once save()
        // has written any value, that stored value wins until resetAdsEnvironment overwrites it.
        sharedPreferences.getString(PreferenceKeys.ADS_ENVIRONMENT, null) ?: defaultAdsEnvironment
    })
    private val forceAdsDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.FORCE_ADS, false) })
    private val showTestAdsDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.SHOW_TEST_ADS, false) })
    private val appOpenedTimesDelegate: InvalidatableLazyImpl<Int> = InvalidatableLazyImpl({ sharedPreferences.getInt(PreferenceKeys.APP_OPENED, 0) })
    private val pendingRecommendAppUpdateDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.PENDING_RECOMMEND_APP_UPDATE, false) })
    private val isRemoteConfigEnabledForAdsDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.ENABLE_REMOTE_CONFIG_FOR_ADS, false) })
    /**
     * Mirrors adsEnvironment instead of reading its own key. It must therefore be invalidated
     * together with adsEnvironmentDelegate, as the ENABLE_REMOTE_CONFIG_FOR_ADS branch and clear()
     * do.
     */
    private val adUnitIdPrefixDelegate: InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ adsEnvironment })

    private val debugUsernameDelegate: InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.DEBUG_AS_USER, null) })
    private val apiEnvironmentDelegate: InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.API_ENVIRONMENT, null) })

    private val enableLoggingDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.ENABLE_LOGGING, false) })
    private val enableDatabaseLoggingDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.ENABLE_DATABASE_LOGGING, false) })
    private val enableTestPurchasesDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.ENABLE_TEST_PURCHASES, false) })

    /**
     * Persisted by save() and not kept by clear(), so it returns to false after a clear.
     */
    private val myRecipesNeedsUpdateDelegate: InvalidatableLazyImpl<Boolean> = InvalidatableLazyImpl({ sharedPreferences.getBoolean(PreferenceKeys.MY_RECIPES_NEEDS_UPDATE, false) })

    private val lastParsedChangeLogIdDelegate: InvalidatableLazyImpl<String?> = InvalidatableLazyImpl({ sharedPreferences.getString(PreferenceKeys.LAST_PARSED_CHANGE_LOG_ID, null) })

    /**
     * Written from the account data in saveUserProfile; reads 0 when nothing is stored.
     */
    private val recipeScanCreditBalanceDelegate: InvalidatableLazyImpl<Int> = InvalidatableLazyImpl({ sharedPreferences.getInt(PreferenceKeys.RECIPE_SCAN_CREDIT_BALANCE, 0) })

    private val recipesViewModeDelegate: InvalidatableLazyImpl<String> = InvalidatableLazyImpl({
        // Falls back to "GRID_VIEW" when no mode is stored. toggleRecipesViewMode switches between
        // "GRID_VIEW" and "LIST_VIEW".
        sharedPreferences.getString(PreferenceKeys.RECIPES_VIEW_MODE, null) ?: "GRID_VIEW"
    })

    init {
        Timber.tag("App Startup").i("Loading default preferences.")
        // With readAgain set to false, Android applies the XML defaults only if it has not done so
        // before, so values already stored are not overwritten on later starts.
        PreferenceManager.setDefaultValues(MiteFenApplication.INSTANCE, R.xml.preferences_for_loading_default_values, false)
        // Registration happens once, when the object is first used. After that, changes to watched
        // keys made anywhere, including by save() here, reach onSharedPreferenceChanged.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Callers read and assign these delegated properties. The helper methods below follow each
     * assignment with save(), which writes all current values to storage.
     */
    var username : String? by usernameDelegate
    val password : String? by passwordDelegate
    val authToken: String? by authTokenDelegate
    val fbAuthToken: String? by fbAuthTokenDelegate

    var email    : String? by emailDelegate

    val isMetric : Boolean by isMetricDelegate

    val proExpirationDate : DateTime? by proExpirationDateDelegate

    var userId   : Int    by userIdDelegate

    var firstName: String? by firstNameDelegate

    var lastName : String? by lastNameDelegate

    val gender: String? by genderDelegate

    var userLevel: String by userLevelDelegate

    var userAvatarUrl: String? by userAvatarUrlDelegate

    var gcmRegistrationId: String? by gcmRegistrationIdDelegate
    var gcmRegistrationTime: Long by gcmRegistrationTimeDelegate
    var gcmRegistrationAppVersion: String? by gcmRegistrationAppVersionDelegate
    var isGcmTokenSentToServer: Boolean by isGcmTokenSentToServerDelegate

    @get:JvmName("notificationsEnabled")
    val notificationsEnabled: Boolean by enableNotificationsDelegate
    /**
     * Gives Java callers the conventional getter name, returning the same delegated value.
     */
    fun getNotificationsEnabled() = notificationsEnabled

    var lastAppVersionCode: Int by lastAppVersionCodeDelegate
    var applicationRunCount: Int by applicationRunCountDelegate
    /**
     * Set only by checkAppStart while it is still null, and written back by clear(), so it
     * survives a clear.
     */
    var applicationInstallDate: DateTime? by applicationInstallDateDelegate
    var lastAppVersionCodePromptedForReview: Int by lastAppVersionCodePromptedForReviewDelegate
    var lastAppVersionReviewed: Int by lastAppVersionReviewedDelegate
    var lastReviewPromptTime: Long by lastReviewPromptTimeDelegate
    var isReviewReminderDisabled: Boolean by disableReviewReminderDelegate

    val shouldSkipReviewPromptDelay: Boolean by skipReviewPromptDelayDelegate

    val showGoogleFillerAds: Boolean by showGoogleFillerAdsDelegate
    val showFacebookFillerAds: Boolean by showFacebookFillerAdsDelegate

    /**
     * Settable so that resetAdsEnvironment can replace the stored environment with the current
     * default.
     */
    var adsEnvironment: String by adsEnvironmentDelegate
    val forceAds: Boolean by forceAdsDelegate
    val showTestAds: Boolean by showTestAdsDelegate

    val isRemoteConfigEnabledForAds: Boolean by isRemoteConfigEnabledForAdsDelegate

    val adUnitIdPrefix: String? by adUnitIdPrefixDelegate

    val debugUsername: String? by debugUsernameDelegate
    val apiEnvironment: String? by apiEnvironmentDelegate

    val isLoggingEnabled: Boolean by enableLoggingDelegate
    val isDatabaseLoggingEnabled: Boolean by enableDatabaseLoggingDelegate
    val areTestPurchasesEnabled: Boolean by enableTestPurchasesDelegate

    /**
     * Uses the same pattern as notificationsEnabled: a renamed JVM getter plus an explicit get
     * function for Java callers.
     */
    @get:JvmName("myRecipesNeedsUpdate")
    var myRecipesNeedsUpdate: Boolean by myRecipesNeedsUpdateDelegate
    fun getMyRecipesNeedsUpdate() = myRecipesNeedsUpdate

    var lastParsedChangeLogId: String? by lastParsedChangeLogIdDelegate

    var recipeScanCreditBalance: Int by recipeScanCreditBalanceDelegate

    var recipesViewMode: String by recipesViewModeDelegate

    @get:JvmName("appOpenedTimes")
    var appOpenedTimes: Int by appOpenedTimesDelegate
    fun getAppOpenedTimes() = appOpenedTimes

    @get:JvmName("pendingRecommendAppUpdate")
    var pendingRecommendAppUpdate: Boolean by pendingRecommendAppUpdateDelegate
    fun getPendingRecommendAppUpdate() = pendingRecommendAppUpdate

    /**
     * Keys given as literals are used only by this object's own writes. No literal key is handled
     * in onSharedPreferenceChanged, so code that writes one of them directly must invalidate its
     * delegate itself, as saveFBToken does.
     */
    object PreferenceKeys {
        /**
         * The key strings identify data already on the device. Changing any of them orphans the
         * values stored under the old string.
         */
        internal val USERNAME              = "user_name"
        internal val MITEFEN_AUTH_TOKEN    = "bo_auth_token"
        internal val MITEFEN_FB_AUTH_TOKEN = "fb_auth_token"
        internal val PASSWORD              = "user_secure_pass"
        internal val PRO_EXPIRATION_DATE   = "pro_expiration_date"

        internal val EMAIL           = "user_email"
        internal val USER_ID         = "user_id"

        internal val FIRST_NAME = "first_name"

        internal val LAST_NAME = "last_name"

        internal val GENDER = "gender"

        internal val USER_LEVEL = "userLevel"

        internal val USER_AVATAR_URL = "userAvatarUrl"

        internal val LAST_REVIEW_REMINDER = "last_review_reminder"

        internal val LAST_APP_VERSION_PROMPTED = "last_app_version_prompted"

        internal val DISABLE_REVIEW_REMINDER = "disable_review_reminder"

        internal val APP_VERSION = "bo_app_version"

        internal val APPLICATION_RUN_COUNT = "application_run_count"

        internal val APPLICATION_INSTALL_DATE = "application_install_date"

        internal val LAST_APP_VERSION_REVIEWED = "last_app_version_reviewed"

        // ключи, заданные строковыми ресурсами
        internal val IS_METRIC            = MiteFenApplication.INSTANCE.getString(R.string.prefs_is_metric)
        @JvmField
        val RECIPES_VIEW_MODE             = MiteFenApplication.INSTANCE.getString(R.string.prefs_recipes_view_mode)

        /**
         * The keys from here to ENABLE_REMOTE_CONFIG_FOR_ADS are looked up from string resources
         * when PreferenceKeys is first used, so the application instance must already exist at
         * that point.
         */
        internal val DISABLE_NOTIFICATIONS = MiteFenApplication.INSTANCE.getString(R.string.prefs_notifications_deprecated)
        internal val ENABLE_NOTIFICATIONS  = MiteFenApplication.INSTANCE.getString(R.string.prefs_notifications)
        internal val ENABLE_LOGGING = MiteFenApplication.INSTANCE.getString(R.string.prefs_enable_logging)
        internal val ENABLE_DATABASE_LOGGING = MiteFenApplication.INSTANCE.getString(R.string.prefs_enable_database_logging)
        internal val ENABLE_TEST_PURCHASES = MiteFenApplication.INSTANCE.getString(R.string.prefs_enable_test_purchases)

        internal val SKIP_REVIEW_PROMPT_DELAY = MiteFenApplication.INSTANCE.getString(R.string.prefs_skip_review_prompt_delay)

        internal val SHOW_GOOGLE_FILLER_ADS = MiteFenApplication.INSTANCE.getString(R.string.prefs_filler_ads)

        internal val SHOW_FACEBOOK_FILLER_ADS = MiteFenApplication.INSTANCE.getString(R.string.prefs_facebook_filler_ads)

        internal val FORCE_ADS = MiteFenApplication.INSTANCE.getString(R.string.prefs_force_ads)

        internal val DEBUG_AS_USER = MiteFenApplication.INSTANCE.getString(R.string.prefs_debug_username)

        internal val ADS_ENVIRONMENT = MiteFenApplication.INSTANCE.getString(R.string.prefs_ad_environment)

        internal val API_ENVIRONMENT = MiteFenApplication.INSTANCE.getString(R.string.prefs_api_environment)

        internal val SHOW_TEST_ADS = MiteFenApplication.INSTANCE.getString(R.string.prefs_test_ads)

        internal val ENABLE_REMOTE_CONFIG_FOR_ADS = MiteFenApplication.INSTANCE.getString(R.string.prefs_enable_config_for_ads)

        internal val SENT_GCM_TOKEN_TO_SERVER        = "sent_fcm_token_to_server"
        internal val GCM_REGISTRATION_ID       = "gcm_registration_id"
        internal val GCM_REGISTRATION_TIME	   = "gcm_registration_time"
        internal val GCM_REGISTRATION_APP_VERSION   = "gcm_registration_app_version"

        internal val LAST_PARSED_CHANGE_LOG_ID = "last_parsed_change_log_id"

        internal val MY_RECIPES_NEEDS_UPDATE      = "my_recipes_needs_update"

        internal val RECIPE_SCAN_CREDIT_BALANCE = "recipe_scan_credit_balance"

        internal val APP_OPENED = "app_opened"
        internal val PENDING_RECOMMEND_APP_UPDATE = "pending_recommend_app_update"
    }

    object AppVersionCheck {
        // 2 — первый запуск, 3 — обновление, 1 — обычный запуск
        fun checkAppStart(currentVersionCode: Int, lastVersionCode: Int): Int {
            // Example: a stored -1 returns 2 whatever the current code is. A stored 40 with
            // current 41 returns 3, and 41 with 41 returns 1.
            return if (lastVersionCode == -1) 2
            else if (lastVersionCode < currentVersionCode) 3
            else {
                // A downgrade, for example stored 41 with current 40, is only logged and is still
                // reported as 1, a normal start.
                if (lastVersionCode > currentVersionCode) {
                    Timber.e("Current version code ($currentVersionCode) is less then the one recognized on last startup ($lastVersionCode). Defensively assuming normal app start.")
                }
                1
            }
        }

        // Сначала проверьте версию приложения в пакете
        // и сравните ее со значением в настройках.
        // Вернуть индикацию состояния запуска.
        fun checkAppStart(): Int {
            // Stays 1 if the package lookup throws. In that case nothing below runs, so no
            // counter, version or install date is stored.
            var appStart = 1
            try {
                val packageInfo = MiteFenApplication.INSTANCE.packageManager.getPackageInfo(MiteFenApplication.INSTANCE.packageName, 0)
                // This must be read before lastAppVersionCode is overwritten below. Otherwise
                // every launch would compare the version with itself and report a normal start.
                val lastVersionCode = lastAppVersionCode
                val currentVersionCode = packageInfo.versionCode
                appStart = checkAppStart(currentVersionCode, lastVersionCode)

                // update version in preferences
                applicationRunCount = applicationRunCount + 1
                // Recording the current code makes the next launch with the same build report 1.
                lastAppVersionCode = currentVersionCode
                // The install date is set only on the first successful check, so later launches
                // leave it untouched.
                if (applicationInstallDate == null) {
                    applicationInstallDate = DateTime.now()
                }
                // save() writes every property, including the new counter, version and date, with
                // one apply().
                save()
            } catch (e: PackageManager.NameNotFoundException) {
                Timber.e("Unable to determine current app version from package manager. Defensively assuming normal app start.")
            }

            return appStart
        }
    }

    /**
     * Each helper below assigns through the delegated properties and then calls save(), which
     * writes all current values together.
     */
    fun setPendingRecommendedAppUpdate(sendRecommend: Boolean) {
        pendingRecommendAppUpdate = sendRecommend
        save()
    }

    fun setAppOpenedTimes() {
        // Read, increment and store. Starting from the default 0, the first call leaves 1.
        appOpenedTimes += 1
        save()
    }

    // Call this whenever the review prompt has been seen.
    fun setReviewPromptPreferences(time:Long, versionCode: Int){
        // Records when the prompt was shown and for which version, then persists both values
        // together.
        lastReviewPromptTime =  time
        lastAppVersionCodePromptedForReview = versionCode
        save()
    }

    fun toggleRecipesViewMode() {
        // Any stored value other than the two known modes becomes "GRID_VIEW", so an unknown value
        // turns into a known one on the next toggle.
        val newViewMode: String = when (recipesViewMode) {
            "GRID_VIEW" -> "LIST_VIEW"
            "LIST_VIEW" -> "GRID_VIEW"
            else -> "GRID_VIEW"
        }

        // RECIPES_VIEW_MODE is a watched key, so when save() changes it, the listener also
        // invalidates this delegate.
        recipesViewMode = newViewMode
        save()
    }

    fun resetGcmTokenPrefs(){
        // Clears the sent flag, the registration time and the app version, but keeps
        // gcmRegistrationId.
        isGcmTokenSentToServer = false
        gcmRegistrationTime = 0
        gcmRegistrationAppVersion = null
        save()
    }

    // префикс рекламного блока DFP для премиальной рекламы либо пустая строка
    val defaultAdsEnvironment: String
        get() {
            // Both the local flag and the remote config boolean "legacy_dfp_premium_advertising"
            // must be true. Otherwise the default is an empty string.
            if (isRemoteConfigEnabledForAds && MiteFenApplication.remoteConfig.getBoolean("legacy_dfp_premium_advertising")) {
                // The isTablet boolean resource selects between the tablet and phone prefix
                // strings.
                val idPrefix = MiteFenApplication.INSTANCE.getString(if (Utils.getBoolean(MiteFenApplication.INSTANCE, R.bool.isTablet))
            R.string.dfp_premium_tablet_ad_unit_prefix
        else
            R.string.dfp_premium_phone_ad_unit_prefix
                )

                return idPrefix
            }

        return ""
    }

    @SuppressLint("CommitPrefEdits")
    fun saveFBToken(accessToken: String) {
        // Writes only this one key and uses commit(), which finishes the write before the
        // invalidation on the next line.
        val editor = sharedPreferences.edit()
        editor.putString(PreferenceKeys.MITEFEN_FB_AUTH_TOKEN, accessToken).commit()
        // This literal key is not handled by onSharedPreferenceChanged, so the delegate is
        // invalidated here to make fbAuthToken return the new token.
        fbAuthTokenDelegate.invalidate()
    }

    internal fun resetAdsEnvironment() {
        // Overwrites any stored environment with the value computed from the current remote config
        // and device type, then persists it.
        adsEnvironment = defaultAdsEnvironment
        save()
    }

    // сохранение данных профиля пользователя в постоянные предпочтения
    @SuppressLint("CommitPrefEdits")
    fun saveUserProfile(user: Me) {
        // One editor collects all the profile fields, so they are committed together.
        val editor = sharedPreferences.edit()
        // Email is written only when the Me object carries one; otherwise the stored email stays
        // as it is.
        user.personalData?.email?.let { editor.putString(PreferenceKeys.EMAIL, it) }

        // Without a profile, the username, names, user id and avatar keep their stored values.
        user.profile?.let {
            // A null user name is stored as an empty string, so a later getLegacyUserLevel call
            // sees a non-null username.
            editor.putString(PreferenceKeys.USERNAME, it.userName ?: "")
            editor.putString(PreferenceKeys.FIRST_NAME, it.firstName)
            editor.putString(PreferenceKeys.LAST_NAME, it.lastName)
            Timber.i("Setting user id for logged in user via Me object: %d",  it.userId)
            editor.putInt(PreferenceKeys.USER_ID, it.userId)
            editor.putString(PreferenceKeys.USER_AVATAR_URL, it.photoUrl)
        }

        // Written unconditionally, so whatever token the Me object carries replaces the stored
        // one.
        editor.putString(PreferenceKeys.MITEFEN_AUTH_TOKEN,    user.token)
        // Идентификатор последнего журнала изменений сохраняется, только если он ещё не задан.
        if (lastParsedChangeLogId == null) {
            editor.putString(PreferenceKeys.LAST_PARSED_CHANGE_LOG_ID, user.lastChangeLogId)
        }

        user.accounting?.let {
            // A null expiration is stored as -1, the sentinel that proExpirationDateDelegate maps
            // back to null.
            editor.putLong(PreferenceKeys.PRO_EXPIRATION_DATE,
                if(it.proExpirationDate != null) DateTime(it.proExpirationDate).millis else -1)
            editor.putString(PreferenceKeys.USER_LEVEL, it.userLevel)
            editor.putInt(PreferenceKeys.RECIPE_SCAN_CREDIT_BALANCE, it.recipeScanCreditBalance)
        }
        // commit() writes synchronously. The invalidations below must come after it so that the
        // re-read sees the new values.
        editor.commit()

        // Сбросить делегаты, чтобы значения были перечитаны.
        emailDelegate.invalidate()
        // These invalidations cover the keys this method can write. gender is neither written nor
        // invalidated here.
        usernameDelegate.invalidate()
        firstNameDelegate.invalidate()
        lastNameDelegate.invalidate()
        userIdDelegate.invalidate()
        userAvatarUrlDelegate.invalidate()
        authTokenDelegate.invalidate()
        fbAuthTokenDelegate.invalidate()
        proExpirationDateDelegate.invalidate()
        userLevelDelegate.invalidate()
        recipeScanCreditBalanceDelegate.invalidate()
        lastParsedChangeLogIdDelegate.invalidate()
    }

    fun getLegacyUserLevel(preferences: SharedPreferences): String {
        // Example: isLimitedAccess true gives "pro" whatever the username is. False with a stored
        // username gives "free", and false with no username gives "guest".
        return if (preferences.getBoolean("isLimitedAccess", false)) {
            "pro"
        } else if (username != null) {
            "free"
        } else {
            "guest"
        }
    }

    // listener is registered by static initializer
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // Keys that match no branch have no effect. That includes every literal key,
        // DISABLE_NOTIFICATIONS and a null key.
        try {
            when {
                PreferenceKeys.IS_METRIC == key -> isMetricDelegate.invalidate()
                PreferenceKeys.RECIPES_VIEW_MODE == key -> recipesViewModeDelegate.invalidate()
                PreferenceKeys.ENABLE_NOTIFICATIONS == key -> enableNotificationsDelegate.invalidate()
                PreferenceKeys.ENABLE_LOGGING == key -> enableLoggingDelegate.invalidate()
                PreferenceKeys.ENABLE_DATABASE_LOGGING == key -> enableDatabaseLoggingDelegate.invalidate()
                PreferenceKeys.ENABLE_TEST_PURCHASES == key -> enableTestPurchasesDelegate.invalidate()
                PreferenceKeys.SKIP_REVIEW_PROMPT_DELAY == key -> skipReviewPromptDelayDelegate.invalidate()
                PreferenceKeys.SHOW_GOOGLE_FILLER_ADS == key -> showGoogleFillerAdsDelegate.invalidate()
                PreferenceKeys.SHOW_FACEBOOK_FILLER_ADS == key -> {
                    showFacebookFillerAdsDelegate.invalidate()
                    // сразу перечитать новое значение
                    showFacebookFillerAds
                }
                PreferenceKeys.SHOW_TEST_ADS == key -> showTestAdsDelegate.invalidate()
                PreferenceKeys.FORCE_ADS == key -> forceAdsDelegate.invalidate()
                // This is the only branch that does more than invalidate delegates: it also calls
                // VolleyUtils after the debug username is dropped.
                PreferenceKeys.DEBUG_AS_USER == key -> {
                    debugUsernameDelegate.invalidate()
                    VolleyUtils.resetMiteFenHeaders()
                }
                // Only the stored string is re-read here. A change in remote config alone never
                // reaches this branch.
                PreferenceKeys.ADS_ENVIRONMENT == key -> adsEnvironmentDelegate.invalidate()
                PreferenceKeys.API_ENVIRONMENT == key -> apiEnvironmentDelegate.invalidate()
                // The default for adsEnvironment depends on isRemoteConfigEnabledForAds, and
                // adUnitIdPrefix mirrors adsEnvironment, so all three are invalidated together.
                PreferenceKeys.ENABLE_REMOTE_CONFIG_FOR_ADS == key -> {
                    isRemoteConfigEnabledForAdsDelegate.invalidate()
                    adsEnvironmentDelegate.invalidate()
                    adUnitIdPrefixDelegate.invalidate()
                }
            }
        } catch (ex: Exception) {
            // ошибки игнорируются
        }
    }

    // сохранение всех настроек в постоянные предпочтения
    @SuppressLint("CommitPrefEdits")
    fun save(getServerToken: Boolean = true) {
        // Reading each property may run its loader, and the result is written back. This is how
        // values assigned through the delegates reach storage.
        val editor = sharedPreferences.edit()
        editor.putString(PreferenceKeys.USERNAME,                 username)
        editor.putString(PreferenceKeys.PASSWORD,                 password)
        editor.putString(PreferenceKeys.EMAIL,                    email)
        editor.putString(PreferenceKeys.FIRST_NAME,               firstName)
        editor.putString(PreferenceKeys.LAST_NAME,                lastName)
        editor.putString(PreferenceKeys.MITEFEN_AUTH_TOKEN,       authToken)
        editor.putString(PreferenceKeys.MITEFEN_FB_AUTH_TOKEN,    fbAuthToken)
        editor.putInt   (PreferenceKeys.USER_ID,                  userId)
        // A null date becomes -1, which the loader maps back to null.
        editor.putLong  (PreferenceKeys.PRO_EXPIRATION_DATE,      proExpirationDate?.millis ?: -1)
        editor.putString(PreferenceKeys.DEBUG_AS_USER,            debugUsername)
        editor.putString(PreferenceKeys.USER_LEVEL,               userLevel)
        editor.putString(PreferenceKeys.USER_AVATAR_URL,          userAvatarUrl)
        editor.putString(PreferenceKeys.GENDER,                   gender)

        // Where one of these watched keys actually changes, onSharedPreferenceChanged invalidates
        // its delegate, and the next read returns the value just written.
        editor.putBoolean(PreferenceKeys.ENABLE_NOTIFICATIONS, notificationsEnabled)
        editor.putBoolean(PreferenceKeys.IS_METRIC,            isMetric)
        editor.putString(PreferenceKeys.RECIPES_VIEW_MODE,     recipesViewMode)
        // This also stores a computed default, so from then on the stored string is used instead
        // of defaultAdsEnvironment.
        editor.putString(PreferenceKeys.ADS_ENVIRONMENT,       adsEnvironment)
        editor.putString(PreferenceKeys.API_ENVIRONMENT,       apiEnvironment)
        editor.putBoolean(PreferenceKeys.SHOW_GOOGLE_FILLER_ADS, showGoogleFillerAds)
        editor.putBoolean(PreferenceKeys.SHOW_FACEBOOK_FILLER_ADS, showFacebookFillerAds)
        editor.putBoolean(PreferenceKeys.FORCE_ADS,            forceAds)
        editor.putBoolean(PreferenceKeys.SKIP_REVIEW_PROMPT_DELAY, shouldSkipReviewPromptDelay)

        editor.putLong(PreferenceKeys.LAST_REVIEW_REMINDER, lastReviewPromptTime)
        editor.putInt(PreferenceKeys.LAST_APP_VERSION_PROMPTED, lastAppVersionCodePromptedForReview)
        editor.putInt(PreferenceKeys.LAST_APP_VERSION_REVIEWED, lastAppVersionReviewed)
        editor.putInt(PreferenceKeys.APP_VERSION, lastAppVersionCode)
        editor.putInt(PreferenceKeys.APPLICATION_RUN_COUNT, applicationRunCount)
        editor.putLong(PreferenceKeys.APPLICATION_INSTALL_DATE,  applicationInstallDate?.millis ?: -1)
        editor.putBoolean(PreferenceKeys.DISABLE_REVIEW_REMINDER, isReviewReminderDisabled)

        editor.putBoolean(PreferenceKeys.SENT_GCM_TOKEN_TO_SERVER, isGcmTokenSentToServer)
        editor.putString(PreferenceKeys.GCM_REGISTRATION_ID, gcmRegistrationId)
        editor.putLong(PreferenceKeys.GCM_REGISTRATION_TIME, gcmRegistrationTime)
        editor.putString(PreferenceKeys.GCM_REGISTRATION_APP_VERSION, gcmRegistrationAppVersion)
        editor.putString(PreferenceKeys.LAST_PARSED_CHANGE_LOG_ID, lastParsedChangeLogId)
        editor.putBoolean(PreferenceKeys.MY_RECIPES_NEEDS_UPDATE, myRecipesNeedsUpdate)
        editor.putInt(PreferenceKeys.RECIPE_SCAN_CREDIT_BALANCE, recipeScanCreditBalance)

        editor.putInt(PreferenceKeys.APP_OPENED, appOpenedTimes)
        editor.putBoolean(PreferenceKeys.PENDING_RECOMMEND_APP_UPDATE, pendingRecommendAppUpdate)

        // apply() updates the in-memory map at once and writes to disk in the background, unlike
        // the commit() used in saveFBToken and saveUserProfile.
        editor.apply()
    }

    // очистить все шереинг префы
    @SuppressLint("CommitPrefEdits")
    fun clear() {
        Timber.i("Clearing preferences.")
        val editor = sharedPreferences.edit()
        // Android applies an editor's clear() before that editor's puts, whatever the call order,
        // so the values written below survive.
        editor.clear()

        // настройки, которые сохраняются после очистки
        editor.putBoolean  (PreferenceKeys.DISABLE_REVIEW_REMINDER, isReviewReminderDisabled)
        editor.putInt      (PreferenceKeys.APPLICATION_RUN_COUNT, applicationRunCount)
        editor.putLong     (PreferenceKeys.APPLICATION_INSTALL_DATE,  applicationInstallDate?.millis ?: -1)
        editor.putBoolean  (PreferenceKeys.ENABLE_NOTIFICATIONS, notificationsEnabled)
        editor.putBoolean  (PreferenceKeys.ENABLE_LOGGING, isLoggingEnabled)
        editor.putBoolean  (PreferenceKeys.ENABLE_DATABASE_LOGGING, isDatabaseLoggingEnabled)
        editor.putBoolean  (PreferenceKeys.ENABLE_TEST_PURCHASES, areTestPurchasesEnabled)
        editor.putBoolean  (PreferenceKeys.SKIP_REVIEW_PROMPT_DELAY, shouldSkipReviewPromptDelay)
        editor.putString   (PreferenceKeys.ADS_ENVIRONMENT, adsEnvironment)
        editor.putString   (PreferenceKeys.API_ENVIRONMENT, apiEnvironment)
        editor.putString   (PreferenceKeys.DEBUG_AS_USER, debugUsername)
        editor.putBoolean  (PreferenceKeys.SHOW_GOOGLE_FILLER_ADS, showGoogleFillerAds)
        editor.putBoolean  (PreferenceKeys.SHOW_FACEBOOK_FILLER_ADS, showFacebookFillerAds)
        editor.putBoolean  (PreferenceKeys.SHOW_TEST_ADS, showTestAds)
        editor.putBoolean  (PreferenceKeys.FORCE_ADS, forceAds)
        // Keeping the version code means the next launch is not reported as a first start.
        editor.putInt(PreferenceKeys.APP_VERSION, lastAppVersionCode)

        // By now apply() has updated the in-memory values, so the invalidations below make the
        // delegates read the cleared state.
        editor.apply()

        // Сбросить все делегаты, чтобы значения были перечитаны.
        usernameDelegate.invalidate()
        passwordDelegate.invalidate()
        authTokenDelegate.invalidate()
        fbAuthTokenDelegate.invalidate()
        emailDelegate.invalidate()
        isMetricDelegate.invalidate()
        proExpirationDateDelegate.invalidate()
        userIdDelegate.invalidate()
        firstNameDelegate.invalidate()
        lastNameDelegate.invalidate()
        genderDelegate.invalidate()
        userLevelDelegate.invalidate()
        userAvatarUrlDelegate.invalidate()
        gcmRegistrationIdDelegate.invalidate()
        gcmRegistrationTimeDelegate.invalidate()
        gcmRegistrationAppVersionDelegate.invalidate()
        isGcmTokenSentToServerDelegate.invalidate()
        enableNotificationsDelegate.invalidate()
        lastAppVersionCodeDelegate.invalidate()
        applicationRunCountDelegate.invalidate()
        applicationInstallDateDelegate.invalidate()
        lastAppVersionCodePromptedForReviewDelegate.invalidate()
        lastAppVersionReviewedDelegate.invalidate()
        lastReviewPromptTimeDelegate.invalidate()
        disableReviewReminderDelegate.invalidate()
        skipReviewPromptDelayDelegate.invalidate()
        showGoogleFillerAdsDelegate.invalidate()
        showFacebookFillerAdsDelegate.invalidate()
        adsEnvironmentDelegate.invalidate()
        forceAdsDelegate.invalidate()
        showTestAdsDelegate.invalidate()
        isRemoteConfigEnabledForAdsDelegate.invalidate()
        adUnitIdPrefixDelegate.invalidate()
        debugUsernameDelegate.invalidate()
        apiEnvironmentDelegate.invalidate()
        enableLoggingDelegate.invalidate()
        enableDatabaseLoggingDelegate.invalidate()
        enableTestPurchasesDelegate.invalidate()
        myRecipesNeedsUpdateDelegate.invalidate()
        lastParsedChangeLogIdDelegate.invalidate()
        recipeScanCreditBalanceDelegate.invalidate()
        recipesViewModeDelegate.invalidate()
        appOpenedTimesDelegate.invalidate()
        pendingRecommendAppUpdateDelegate.invalidate()
    }

    /**
     * Lets other components observe the same default preferences file. Their listeners are called
     * for writes made by this object too.
     */
    fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Removes a listener added through registerOnSharedPreferenceChangeListener.
     */
    fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
