/*
 * Provides a shared activity base that wires up the toolbar and overflow menu, a network-status
 * banner, in-app update checks, app review prompts and the purchase-inventory fragment for its
 * subclasses. Lifecycle callbacks drive the flow: onCreate creates the update manager, registers
 * the install listener and adds the inventory fragment on a fresh start; onResume registers the
 * connectivity receiver, refreshes the menu and overflow icon and queries update state; onPause
 * unregisters the receiver; onDestroy unregisters the install listener. The
 * pending-recommended-update preference is shared state read by the menu, the overflow icon and
 * the update check, and it is written through setSettingsPendingUpdateDrawer. Fields marked @State
 * are saved and restored through Bridge.
 */
package com.mitefen.android.base

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.IntegerRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat

import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.billing.Purchase
import com.mitefen.android.billing.PurchaseListener
import com.mitefen.android.billing.SkuDetails
import com.mitefen.android.billing.model.InAppPurchaseInventoryModelFragment
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService
import com.mitefen.android.help.AppReviewBottomSheetDialogFragment
import com.mitefen.android.help.ReviewPromptManager
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.notifications.ChangeLogJobIntentService
import com.mitefen.android.settings.SettingsActivity
import com.mitefen.android.update.ForceUpdateActivity
import com.mitefen.android.update.RecommendUpdateDialogFragment
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.ui.Utils
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.livefront.bridge.Bridge

import icepick.State

import java.util.ArrayList

/**
 * Base Activity
 *
 *  - Implements Toolbar and defaults onCreateOptionsMenu, onOptionsItemSelected for Pro upgrade
 *  - Adds the In-App Billing inventory fragment
 *  - Requires each sub-class to implement getToolbar
 */
abstract class BaseActivity : AppCompatActivity(), PurchaseListener {

    /**
     * Created in onCreate, so it is null before then; the setter is private so only this class
     * replaces it.
     */
    var appUpdateManager: AppUpdateManager? = null
        private set
    /**
     * Kept so onActivityResult can dismiss the recommend-update dialog once its update flow
     * returns.
     */
    var recommendUpdateDialog: RecommendUpdateDialogFragment? = null

    /**
     * Called when the flexible update has finished downloading, both from the install listener and
     * from the check in onResume.
     */
    fun popupSnackBarForInstallUpdate() {
        // rootView defaults to null, so no snackbar appears unless a subclass overrides rootView.
        val rootView = rootView ?: return
        val snackbar = Snackbar.make(
            rootView,
            getString(R.string.update_downloaded),
            Snackbar.LENGTH_INDEFINITE
        )
        // Tapping restart installs the downloaded update, stops listening for install events and
        // clears the pending-update badge.
        snackbar.setAction(getString(R.string.update_restart)) {
            // Triggers the completion of the update of the app for the flexible flow.
            appUpdateManager?.completeUpdate()
            appUpdateManager?.unregisterListener(installStateUpdatedListener)
            setSettingsPendingUpdateDrawer(false)
        }
        snackbar.setActionTextColor(ContextCompat.getColor(snackbar.context, R.color.big_oven_red_accent))
        snackbar.show()
    }

    /**
     * Get the active toolbar
     */
    abstract fun getToolbar(): Toolbar?
    open val rootView: View? = null
    /**
     * Checked in onCreate; while it is false, adding the inventory fragment depends only on the
     * other conditions there.
     */
    val skipAddingFragments = false

    /**
     * Saved through Bridge, so the offline flag survives recreation and a reconnect after rotation
     * still triggers the sync.
     */
    @State
    private var disconnected = false

    /**
     * Monitor changes to network connection state
     */
    private val connectivityChangesReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Example: an offline broadcast sets the flag to true; the next online broadcast passes
        // true, so sync runs, then resets it; a further online broadcast passes false and no sync
        // runs.
        override fun onReceive(context: Context, intent: Intent) {
            if (NetworkUtils.isOffline()) {
                onNetworkDisconnected()
                disconnected = true
            } else {
                onNetworkConnected(disconnected)
                disconnected = false
            }
        }
    }

    /**
     * Subclasses must call super so the banner update and the post-reconnect sync still happen.
     */
    @CallSuper
    open fun onNetworkConnected(networkWasDisconnected: Boolean) {
        // Add "connected" message to network status bar for 1 second, then hide it.
        val statusBar = findViewById<TextView>(R.id.noConnectionStatusBar)
        // The banner is only touched if it is currently shown, which means a disconnect was
        // displayed earlier.
        if (null != statusBar && View.VISIBLE == statusBar.visibility) {
            statusBar.text = getString(R.string.network_connected)
            statusBar.setTextColor(Color.WHITE)
            statusBar.setBackgroundColor(ContextCompat.getColor(this, R.color.upsell_green))
            // The check is repeated after 1000 ms, so if the connection drops again within that
            // second the banner stays visible.
            statusBar.postDelayed({
                if (!NetworkUtils.isOffline()) {
                    statusBar.visibility = View.GONE
                }
            }, 1000)
        }

        // make sure grocery list is synched
        if (MiteFenAccountUtils.isLoggedIn() && networkWasDisconnected) {
            // sync grocery list changes
            // sync changelog
            GroceryListSyncJobIntentService.startServiceToPostChangesToServer()
            ChangeLogJobIntentService.start()
        }
    }

    /**
     * Shows the banner whenever the layout contains it; layouts without that view are skipped
     * silently.
     */
    @CallSuper
    open fun onNetworkDisconnected() {
        // Show network status bar
        val statusBar = findViewById<TextView>(R.id.noConnectionStatusBar)
        if (null != statusBar) {
            statusBar.visibility = View.VISIBLE
            statusBar.text = getString(R.string.network_connectivity_error)
            statusBar.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.search_result_text_gray
                )
            )
            statusBar.setTextColor(ContextCompat.getColor(this, R.color.meal_plan_yellow))
        }
    }

    @Suppress("DEPRECATION")
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Bridge must restore @State fields after the superclass has restored its own state.
        super.onCreate(savedInstanceState)
        Bridge.restoreInstanceState(this, savedInstanceState)
        // Must exist before the install listener is registered just below and before onResume
        // queries update info.
        appUpdateManager = AppUpdateManagerFactory.create(this)
        // The listener stays registered until the user taps restart, the recommend-update flow
        // returns a result, or the activity is destroyed.
        appUpdateManager?.registerListener(installStateUpdatedListener)


        // create the In-App Purchase fragment if not resuming...
        if (null == savedInstanceState &&
            !skipAddingFragments &&
            !MiteFenApplication.hasConsumedPurchases &&
            NetworkUtils.checkPlayServices(this, false) &&
            supportFragmentManager.findFragmentByTag("InAppInventoryModelFragment") == null
        ) {
            // The fragment has no UI and is found by its tag, so the tag check above prevents a
            // second instance when the activity is recreated.
            supportFragmentManager.beginTransaction().add(
                InAppPurchaseInventoryModelFragment.newInstance(),
                "InAppInventoryModelFragment"
            ).commit()
        }
    }

    /**
     * A parent class passed in the launch intent takes priority over the parent declared for this
     * activity.
     */
    override fun getSupportParentActivityIntent(): Intent? {
        val parentActivityIntent = parentActivityIntentImpl
        return if (parentActivityIntent != null) {
            parentActivityIntent
        } else super.getSupportParentActivityIntent()
    }

    override fun getParentActivityIntent(): Intent? {
        val parentActivityIntent = parentActivityIntentImpl
        return if (parentActivityIntent != null) {
            parentActivityIntent
        } else super.getParentActivityIntent()
    }

    /**
     * Builds an Intent for the class stored under PARENT_ACTIVITY_CLASS_KEY; with no launch intent
     * or no such extra, it yields null and the callers fall back to the default parent.
     */
    val parentActivityIntentImpl: Intent?
        get() {
            var i: Intent? = null
            val launchIntent = intent
            if (launchIntent != null) {
                val parentActivity =
                    launchIntent.getSerializableExtra(PARENT_ACTIVITY_CLASS_KEY) as Class<*>?
                if (parentActivity != null) {
                    i = Intent(this, parentActivity)
                    // CLEAR_TOP with SINGLE_TOP returns to an existing parent instance and removes
                    // the activities above it, instead of stacking a new parent.
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            }
            return i
        }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // The toolbar is attached on every start, so subclasses can return a different toolbar
        // after recreation.
        getToolbar()?.let { setSupportActionBar(it) }
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Registered in onResume and unregistered in onPause, so network changes are handled only
        // while the activity is in the foreground.
        ContextCompat.registerReceiver(
            this, connectivityChangesReceiver, IntentFilter(CONNECTIVITY_ACTION),
            ContextCompat.RECEIVER_EXPORTED
        )
        // A caller can set this extra to ask for the review prompt when the activity resumes.
        if (intent != null && intent
                .getBooleanExtra(SHOW_APP_REVIEW_PROMPT_ON_CREATION, false)
        ) {
            showAppReviewPromptIfReady()
        }
        if (null != getToolbar()) {
            // Forces onPrepareOptionsMenu to run again, so the account, pro and update items
            // reflect the current user and preference state.
            invalidateOptionsMenu()
        }

        Analytics.trackEvent("application", "application_foreground")
        initToolbarOverflowIcon()
        // Picks up an update that finished downloading while the activity was in the background,
        // since the listener may not have shown the snackbar then.
        if (null != appUpdateManager) {
            val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
            appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                run {
                    if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackBarForInstallUpdate()
                    }
                }
            }
        }

        // Off by default; subclasses override checkUpdateAvailabilityOnStart to run the update
        // check on every resume.
        if (checkUpdateAvailabilityOnStart) {
            checkUpdateAvailability()
        }
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered;
        // that case is ignored.
        try {
            unregisterReceiver(connectivityChangesReceiver)
        } catch (e: IllegalArgumentException) {
            // just ignore
        }
        Analytics.trackEvent("application", "application_background")
    }

    /**
     * Starts the Pro upsell flow; the request code is read from the given integer resource.
     */
    fun onProRequired(
        @IntegerRes integerResId: Int,
        featureRequiringPro: String,
        passForward: Intent = Intent()
    ) {
        // The result comes back to onActivityResult with the request code read from the resource.
        startActivityForResult(
            IntentUtils.getProUpsellIntent(this, featureRequiringPro, passForward),
            resources.getInteger(integerResId)
        )
    }

    /**
     * Starts the account upsell flow; the request code is read from the given integer resource.
     */
    fun onAccountRequired(@IntegerRes integerResId: Int, passForward: Intent = Intent()) {
        startActivityForResult(
            IntentUtils.getAccountUpsellIntent(this, passForward),
            resources.getInteger(integerResId)
        )
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.base, menu)
        // setOptionalIconsVisible is a restricted MenuBuilder API that makes icons show in the
        // overflow list; any failure is swallowed and the menu still displays.
        if (menu is MenuBuilder) {
            try {
                menu.setOptionalIconsVisible(true)
            } catch (e: Exception) {
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Each findItem assumes the item comes from the base menu inflated in onCreateOptionsMenu.
        menu.findItem(R.id.menu_model_based_account).setVisible(MiteFenAccountUtils.isGuestUser())

        menu.findItem(R.id.menu_model_based_pro_upgrade)
            .setVisible(!MiteFenAccountUtils.isProUser())

        // Left null when no update is pending, so setIcon clears any badge shown earlier.
        var optionalImage: Drawable? = null
        if (Preferences.getPendingRecommendAppUpdate()) {
            optionalImage =
                ContextCompat.getDrawable(this, R.drawable.ic_menu_notification_badge)
        }
        menu.findItem(R.id.menu_model_based_new_app_update).setIcon(optionalImage)

        return super.onPrepareOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home finishes this activity instead of starting the parent intent.
            android.R.id.home -> {
                finish()
                true
            }

            R.id.menu_model_based_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }

            R.id.menu_model_based_send_feedback -> {
                IntentUtils.sendFeedback(this)
                true
            }

            R.id.menu_model_based_pro_upgrade -> {
                onProRequired(R.integer.pro_upgrade, "Main Menu")
                true
            }

            R.id.menu_model_based_account -> {
                onAccountRequired(R.integer.create_account)
                true
            }

            R.id.menu_model_based_new_app_update -> {
                // The update state is fetched asynchronously, so the dialog appears only when the
                // task succeeds.
                val appUpdateInfoTask = appUpdateManager?.appUpdateInfo
                appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        recommendUpdateDialog = RecommendUpdateDialogFragment.newInstance()
                        recommendUpdateDialog?.show(supportFragmentManager, "RecommendUpdateDialogFragment")
                    } else {
                        showNoUpdateAvailableDialog()
                    }
                }
                true
            }

            R.id.menu_model_based_visit_help_center -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://support.cookbook.example/")))
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * First tries the custom tab pinned to one browser package; any exception falls back to a
     * plain VIEW intent.
     */
    open fun openCustomTab(customTabsIntent: CustomTabsIntent, uri: Uri?) {
        try {
            customTabsIntent.intent.setPackage("com.android.chrome")
            customTabsIntent.launchUrl(this, uri!!)
        } catch (e: Exception) {
            val webIntent = Intent(Intent.ACTION_VIEW, uri)
            // Starts the intent only if some activity can handle it; otherwise a snackbar tells
            // the user no browser is available.
            if (webIntent.resolveActivity(packageManager) != null) {
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else {
                Utils.showSnackbar(this, "Web browser is not available.", Snackbar.LENGTH_LONG, null, null, null)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always call the superclass so it can save the view hierarchy state
        Bridge.saveInstanceState(this, outState)
    }

    /**
     * no-op
     */
    override fun onPurchaseCompletedSuccessfully(purchase: Purchase, details: SkuDetails) {}

    /**
     * no-op
     */
    override fun onPurchaseFailed(error: String, purchase: Purchase?) {}

    /**
     * no-op
     */
    override fun onPurchasableItemsChanged(items: ArrayList<SkuDetails>) {}

    /**
     * no-op
     */
    override fun onInAppBillingUnavailable(message: String?) {}

    /**
     * Subclasses must call super so the review prompt and update-result handling still run.
     */
    @Suppress("DEPRECATION")
    @CallSuper
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Matches startAppReviewableActivity, which launches with this same request code.
        if (requestCode == resources.getInteger(R.integer.app_reviewable_event)) {
            showAppReviewPromptIfReady()
        }
        if (requestCode == resources.getInteger(R.integer.recommend_update_request_code)) {
            // A result other than OK from the update flow marks the recommended update as pending,
            // which badges the overflow icon and the menu item.
            if (resultCode != RESULT_OK) {
                setSettingsPendingUpdateDrawer(true)
            }
            // dismissAllowingStateLoss avoids an exception if the result arrives after state was
            // saved.
            recommendUpdateDialog?.dismissAllowingStateLoss()
            appUpdateManager?.unregisterListener(installStateUpdatedListener)
        }
    }

    /**
     * Shared app review prompt handler
     */
    fun showAppReviewPromptIfReady() {
        // The tag check stops a second bottom sheet being stacked when several triggers fire.
        if (ReviewPromptManager.getInstance().shouldPromptUserToReview() &&
            supportFragmentManager.findFragmentByTag("AppReviewPromptBottomSheet") == null
        ) {
            // show throws IllegalStateException once state has been saved; the prompt is skipped
            // in that case.
            try {
                AppReviewBottomSheetDialogFragment.newInstance().show(
                    supportFragmentManager,
                    "AppReviewPromptBottomSheet"
                )
            } catch (exception: IllegalStateException) {
                // we won't crash if the fragment has already saved its
                // state.
            }
        }
    }

    /**
     * Default implementation that tracks positive experience before starting
     * activity for an expected result.
     */
    fun startAppReviewableActivity(intent: Intent) {
        // Records the positive experience before launching, so the prompt check on return can take
        // it into account.
        ReviewPromptManager.getInstance().userHadPositiveExperience()
        startActivityForResult(intent, resources.getInteger(R.integer.app_reviewable_event))
    }

    @CallSuper
    override fun onPostResume() {
        super.onPostResume()
        // Fetch again unless the last fetch succeeded, in which case the fetched values are activated.
        if (MiteFenApplication.remoteConfig.info.lastFetchStatus != FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
            MiteFenApplication.fetchRemoteConfig()
        } else {
            MiteFenApplication.remoteConfig.activate()
        }
    }

    /**
     * Returns the resources' asset manager instead of the context's own.
     */
    override fun getAssets(): AssetManager {
        return resources.assets
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration in onCreate, so the listener does not call back into a
        // destroyed activity.
        appUpdateManager?.unregisterListener(installStateUpdatedListener)
        // Drops any state Bridge still holds for this instance.
        Bridge.clear(this)
    }

    /**
     * Initialized during construction, so it is ready when onCreate registers it.
     */
    val installStateUpdatedListener =
        InstallStateUpdatedListener {
            if (it.installStatus() == InstallStatus.DOWNLOADED) {
                // App update downloaded - show popup
                popupSnackBarForInstallUpdate()
            }
        }

    /**
     * The update flow's result is delivered to onActivityResult with the given request code.
     */
    internal fun requestUpdate(appUpdateInfo: AppUpdateInfo, updateType: Int, requestCode: Int) {
        appUpdateManager?.startUpdateFlowForResult(
            // Pass the intent that is returned by 'getAppUpdateInfo()'.
            appUpdateInfo,
            updateType,
            this,
            requestCode
        )
    }

    /**
     * With no toolbar nothing changes; if the drawable cannot be loaded, the current overflow icon
     * is kept.
     */
    fun initToolbarOverflowIcon() {
        getToolbar()?.let { mtoolbar ->
            // app update badge dot
            val drawable: Drawable? = if (Preferences.getPendingRecommendAppUpdate()) {
                ContextCompat.getDrawable(
                    this,
                    R.drawable.ic_toolbar_menu_dots_badge
                )
            } else {
                ContextCompat.getDrawable(this, R.drawable.ic_toolbar_menu_dots)
            }
            if (drawable == null) {
                return
            }
            mtoolbar.overflowIcon = drawable
        }
    }

    /**
     * Saves the flag first so the overflow icon reads the new value; the menu item badge updates
     * on the next onPrepareOptionsMenu.
     */
    fun setSettingsPendingUpdateDrawer(pendingUpdate: Boolean) {
        Preferences.setPendingRecommendedAppUpdate(pendingUpdate)
        initToolbarOverflowIcon()
    }

    open val checkUpdateAvailabilityOnStart: Boolean = false

    fun checkUpdateAvailability() {
        appUpdateManager?.let {
            checkUpdateAvailability(it)
        }
    }

    /**
     * Example: update available, no forced update, recommended update, flag not pending, no dialog
     * shown yet, so the dialog opens; if the flag is already pending, nothing is shown.
     */
    fun checkUpdateAvailability(appUpdateManager: AppUpdateManager) {
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            // Checks that the platform will allow the specified type of update.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // A forced update takes priority and opens the forced-update screen instead of the
                // recommend dialog.
                if (MiteFenApplication.hasForceUpdate()) {
                    val i = Intent(this, ForceUpdateActivity::class.java)
                    startActivity(i)
                } else if (MiteFenApplication.hasRecommendedUpdate() && !Preferences.getPendingRecommendAppUpdate() &&
                    supportFragmentManager.findFragmentByTag("RecommendUpdateDialogFragment") == null
                ) {
                    recommendUpdateDialog = RecommendUpdateDialogFragment.newInstance()
                    recommendUpdateDialog?.show(supportFragmentManager, "RecommendUpdateDialogFragment")
                }
            } else {
                // With no update available, any stale pending badge is cleared.
                setSettingsPendingUpdateDrawer(false)
            }
        }
    }

    fun showNoUpdateAvailableDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.no_update_dialog_title))
            .setMessage(getString(R.string.no_update_dialog_body))
            .setPositiveButton(getString(R.string.no_update_dialog_ok)) { dialogInterface, _ -> dialogInterface.dismiss() }
            .show()
    }

    companion object {
        /**
         * Extra key for the parent class read by parentActivityIntentImpl.
         */
        const val PARENT_ACTIVITY_CLASS_KEY = "ParentActivityClass"
        /**
         * Extra key checked in onResume to show the review prompt.
         */
        const val SHOW_APP_REVIEW_PROMPT_ON_CREATION = "ShowAppReviewPromptOnCreation"
    }
}
