/*
 * Shows the user's recipe folders in an editable list, with an empty-state view when there are
 * none and a footer banner ad. The view model supplies the folder items, and the adapter reports
 * delete and rename actions back through the listener methods. Those methods show a progress bar
 * and hand the change to a background service. When a broadcast with the action "RefreshFolders"
 * arrives, the receiver hides the progress bar, reloads the items from the view model and rechecks
 * the empty state. The receiver is registered in onCreate and unregistered in onDestroy, and the
 * ad view follows onStart and onStop.
 */
package com.mitefen.android.myrecipes.editfoders.view.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldarix.android.sdk.core.atl.AddToListContent
import com.veldarix.android.sdk.core.atl.AddToListItem
import com.veldarix.android.sdk.ui.messaging.AdContentListener
import com.veldarix.android.sdk.ui.view.AaZoneView
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseAdsActivity
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService
import com.mitefen.android.myrecipes.editfoders.view.EditFoldersListener
import com.mitefen.android.myrecipes.editfoders.view.viewmodel.EditFoldersViewModel
import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.ui.Utils
import java.util.ArrayList

class EditFoldersActivity : BaseAdsActivity(), EditFoldersListener  {

    override val adUnitSuffixResId: Int
        get() = R.string.edit_folders_display_ad_unit_id

    /**
     * Picks the banner zone from the isTablet resource, so tablets and phones get different zone
     * ids.
     */
    override val adZoneResId: Int
        get() {
            val isTablet = Utils.getBoolean(MiteFenApplication.INSTANCE, R.bool.isTablet)
            return if (isTablet) R.string.veldarix_bannerad_tablet_zoneid else R.string.veldarix_bannerad_zoneid
        }

    private var toolbar: Toolbar? = null

    /**
     * Returns null until onCreate has looked up the toolbar view.
     */
    override fun getToolbar(): Toolbar? = toolbar
    private var editFoldersAdapter: EditFoldersAdapter? = null
    private lateinit var foldersViewModel: EditFoldersViewModel
    private var recyclerView: RecyclerView? = null
    private var relEmptyState: RelativeLayout? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_folder)

        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.recyclerView_folders)
        relEmptyState = findViewById(R.id.relEmptyState)

        progressBar = findViewById(R.id.progressBar)

        toolbar?.title=getString(R.string.title_edit_folders)
        toolbar?.navigationIcon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp)
        // Back navigation always reports RESULT_OK to the caller before finishing, whether or not
        // anything was changed.
        toolbar?.setNavigationOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        // Must run before checkForEmptyState and the adapter setup, because both read folders
        // through this lateinit view model.
        foldersViewModel = ViewModelProvider(this).get(EditFoldersViewModel::class.java)

        checkForEmptyState()

        recyclerView?.layoutManager = LinearLayoutManager(this)
        // This is a second read of the folder list, separate from the one inside
        // checkForEmptyState.
        val folderItems = foldersViewModel.getAllFolderListItems()
        editFoldersAdapter = EditFoldersAdapter(folderItems, this)
        recyclerView?.adapter = editFoldersAdapter

        // Pairs with unregisterReceiver in onDestroy; without it, finished delete or rename jobs
        // would never refresh this screen.
        ContextCompat.registerReceiver(this, messageReceiver, IntentFilter("RefreshFolders"), ContextCompat.RECEIVER_EXPORTED)

        findViewById<AaZoneView>(R.id.editFoldersFooterAd).init("100864")

        //Show ad adapted ad if there are ads to show
        if (MiteFenApplication.INSTANCE.hasVeldaRixAdsToServe && !MiteFenAccountUtils.isProUser()) {
            findViewById<AaZoneView>(R.id.editFoldersFooterAd).visibility = View.VISIBLE

            // The flag lives on the application, so the ad content listener is attached at most
            // once per process, not once per activity instance.
            if (!MiteFenApplication.INSTANCE.aaEditFoldersListenerIsSet) {
                val adContentListener = getAdContentListener()
                if (adContentListener != null) {
                    findViewById<AaZoneView>(R.id.editFoldersFooterAd).onStart(adContentListener)
                }

                MiteFenApplication.INSTANCE.aaEditFoldersListenerIsSet = true
            }
        } else {
            findViewById<AaZoneView>(R.id.editFoldersFooterAd).visibility = View.GONE
        }
    }

    public override fun onStart() {
        super.onStart()
        findViewById<AaZoneView>(R.id.editFoldersFooterAd).onStart()
    }

    override fun onStop() {
        super.onStop()
        findViewById<AaZoneView>(R.id.editFoldersFooterAd).onStop()
    }

    /**
     * A null list counts as not empty, so null shows the list view rather than the empty state.
     * Only a non-null list of size 0 shows the empty state.
     */
    fun checkForEmptyState() {
        val folderItems = foldersViewModel.getAllFolderListItems()

        if (folderItems != null && folderItems.isEmpty()) {
            relEmptyState?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            relEmptyState?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen("Edit Folder")
    }

    override fun  onDestroy() {
        // Unregistering before super.onDestroy stops the receiver from touching views of a
        // destroyed activity.
        unregisterReceiver(messageReceiver)

        super.onDestroy()
    }

    /**
     * This property is initialized during construction, so it already exists when onCreate
     * registers it.
     */
    private val messageReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent) {
            // Hides the spinner that delete and rename turned on. The safe cast makes the data
            // update a no-op if no EditFoldersAdapter is attached.
            progressBar?.visibility = View.GONE
            (recyclerView?.adapter as? EditFoldersAdapter)
                ?.updateData(foldersViewModel.getAllFolderListItems())
            checkForEmptyState()
        }
    }

    /**
     * The progress bar stays visible until a refresh broadcast arrives. A null item passes a null
     * folder to the service.
     */
    override fun onDeleteClicked(folderListItem: FolderListItem?) {
        progressBar?.visibility = View.VISIBLE
        MyRecipesJobIntentService.startServiceToRemoveFolderFromServer(folderListItem?.folder)
    }

    override fun onEditDoneClicked(folderListItem: FolderListItem?) {
        progressBar?.visibility = View.VISIBLE
        // Passes the item's title and its edited text. A null item sends null for both.
        MyRecipesJobIntentService.startServiceToRenameFolderOnServer(folderListItem?.title,
            folderListItem?.editTextData
        )
    }

    override fun onFolderNameRestrictions(isNameEmpty: Boolean) {
       // Empty names and otherwise restricted names get different toast messages.
       val message = if(isNameEmpty) resources.getString(R.string.folder_name_empty) else  resources.getString(R.string.folder_name_restrictions)
        Utils.showToast(this, message)
    }

    override fun onSameFolderName() {
        Utils.showToast(this,resources.getString(R.string.folder_name_exists))
    }

    /**
     * Never actually returns null, since it always builds a new listener object.
     */
    fun getAdContentListener(): AdContentListener? {

        //Respond to ad content by adding its items to the grocery list.
        return object : AdContentListener {
            override fun onContentAvailable(zoneId: String, content: AddToListContent) {
                //Only handle content from the home tile zone
                val allowedZoneId =
                    MiteFenApplication.INSTANCE.getString(R.string.veldarix_hometile_zoneid)
                // Content from any other zone is ignored without being acknowledged.
                if (!zoneId.contentEquals(allowedZoneId)) {
                    return
                }


                //Get the available ad and parse the contents for use
                val items = ArrayList<AddToListItem>()

                // The items are copied into a new list before acknowledge is called, so the
                // grocery service gets its own list.
                items.addAll(content.items)

                //Acknowledge the ad
                content.acknowledge()

                //Add the items to the grocery list
                GroceryListSyncJobIntentService.startServiceToAddVeldaRixItemsToGroceryList(items)
            }
        }
    }


}
