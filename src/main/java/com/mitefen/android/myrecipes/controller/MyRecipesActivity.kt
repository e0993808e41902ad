/*
 * Runs the saved-recipes screen by joining model fragments, a selectable list fragment, a filter
 * drawer and a folder picker sheet. Each model callback is relayed to the matching view fragment
 * through performActionOnFragment, using the tags in the companion object or the list's view id.
 * Model fragments are added once by tag in onCreate, and list requests, filter changes, paging and
 * refreshes from the views are routed back to them the same way. Selection mode lives in
 * isInSelectionMode and is kept in step with the toolbar's select item, a support ActionMode and
 * the list fragment. A download progress panel is driven by broadcasts and by recipe updates, and
 * upgrade or account checks return through onActivityResult request codes to finish adding to
 * folders or to open the type-in page.
 */
package com.mitefen.android.myrecipes.controller

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.veldarix.android.sdk.ui.view.AaZoneView
import com.mitefen.android.R
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.Preferences
import com.mitefen.android.base.AlertDialogFragment
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.base.BaseAdsActivity
import com.mitefen.android.base.BaseDialogFragment
import com.mitefen.android.base.RecyclerViewFragmentListener
import com.mitefen.android.base.WebViewActivity
import com.mitefen.android.myrecipes.model.BrowseFoldersModelFragment
import com.mitefen.android.myrecipes.model.FilterModelFragment
import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.model.MyRecipesModelFragment
import com.mitefen.android.myrecipes.model.api.Folder
import com.mitefen.android.myrecipes.model.filter.Filter
import com.mitefen.android.myrecipes.view.BrowseFoldersAdapter
import com.mitefen.android.myrecipes.view.FilterMyRecipesViewFragment
import com.mitefen.android.myrecipes.view.FolderSelectionBottomSheetFragment
import com.mitefen.android.myrecipes.view.SelectableMyRecipesViewFragment
import com.mitefen.android.myrecipes.view.SelectableRecipeSearchResultsAdapter
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.model.api.RecipeInfo
import com.mitefen.android.recipeclipper.RecipeClipperActivity
import com.mitefen.android.recipescan.controller.RecipeScanActivity
import com.mitefen.android.search.controller.SearchActivity
import com.mitefen.android.search.view.RecipeSearchResultsAdapter
import com.mitefen.android.social.UserProfileActivity
import com.mitefen.android.social.UserSnapshot
import com.mitefen.android.social.personalization.Injection
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.list.EmptyState
import com.mitefen.android.util.list.EndlessScrollListener
import com.mitefen.android.util.list.Section
import com.mitefen.android.util.list.isNullOrEmpty
import com.mitefen.android.util.ui.findDialogFragmentOrAdd
import com.mitefen.android.util.ui.findFragmentById
import com.mitefen.android.util.ui.findFragmentByTag
import com.mitefen.android.util.ui.performActionOnFragment
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.widgets.CheckableFloatingActionButton
import com.mitefen.android.widgets.LabeledFloatingActionButton
import com.google.android.material.snackbar.Snackbar

import icepick.State

/**
 * Implements every listener the model, view, dialog and bottom sheet fragments report to, so this
 * activity is the one place that connects them. Subclasses can change the reported screen name and
 * the registered model fragment through the open members analyticsScreen and
 * myRecipesModelFragmentToAdd.
 */
open class MyRecipesActivity :
    BaseAdsActivity(),
    RecipeSearchResultsAdapter.OnRecipeClickedListener,
    SelectableRecipeSearchResultsAdapter.SelectionStateListener<RecipeInfo>,
    BrowseFoldersModelFragment.BrowseFoldersModelListener,
    FilterMyRecipesViewFragment.FilterMyRecipesViewListener,
    RecyclerViewFragmentListener,
    BrowseFoldersAdapter.OnFolderListItemClickedListener,
    FilterModelFragment.FilterModelListener,
    EndlessScrollListener.OnEndReachedListener,
    SelectableMyRecipesViewFragment.SelectableSearchResultsViewListener,
    BaseDialogFragment.DialogFragmentListener,
    ActionMode.Callback,
FolderSelectionBottomSheetFragment.FolderSelectionViewListener,
MiteFenAccountUtils.AuthorizationListener {
    /**
     * Both ad resource ids are 0 here. Ad setup goes through initVeldaRix at the end of onCreate,
     * and the AaZoneView lifecycle calls happen in onStart and onStop.
     */
    override val adZoneResId: Int = 0
    override val adUnitSuffixResId: Int = 0
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode. setInSelectionMode uses null
     * to decide whether to start a new action mode or finish the current one.
     */
    var actionMode: ActionMode? = null
    /**
     * Passed to Analytics.trackScreen on every onResume. It is open so a subclass can report a
     * different screen name.
     */
    open val analyticsScreen = "All My Recipes"

    /**
     * Sets the navigation click listener again on every call, including each call made from
     * setInSelectionMode. Pressing up navigates to the parent with InitTabIndex 1 in the bundle
     * given to IntentUtils.navigateUp.
     */
    override fun getToolbar(): Toolbar {
        val toolbar = findViewById<Toolbar>(R.id.appToolbar)
        toolbar.setNavigationOnClickListener {
            val bundle = Bundle()
            bundle.putInt("InitTabIndex", 1)

            IntentUtils.navigateUp(this, bundle)
        }
        return toolbar
    }

    /**
     * Returns the list fragment's selected items, or null when no fragment is found at
     * rvFolderSearchResults. When the fragment exists but nothing is selected, it also shows the
     * no-recipes snackbar, and it does so on every such call. Callers must still check the result
     * for null or empty themselves.
     */
    fun getSelectedRecipes(): ArrayList<RecipeInfo>? {
        val fragment = findFragmentById<SelectableMyRecipesViewFragment>(this, R.id.rvFolderSearchResults)
        val selectedItems = fragment?.selectedItems
        if (fragment != null && selectedItems.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.snackbarFrame)?.apply {
                Utils.showSnackbar(this, getString(R.string.no_recipes_selected), Snackbar.LENGTH_SHORT)
            }
        }

        return selectedItems
    }

    /**
     * Saved with instance state through the Icepick State annotation and read back in onCreate's
     * restore branch. It is also the guard value in setInSelectionMode, which ignores calls that
     * would not change it.
     */
    @State
    private var isInSelectionMode = false

    /**
     * Taken from the isAll intent extra, and false when the extra is absent. When true,
     * updateProgress detects completion by progress reaching max. When false, onRecipesUpdated
     * advances the bar and onFolderDownloaded ends it.
     */
    private var isAll=false
    /**
     * Set through onFilterEnableStateChanged and read in onPrepareOptionsMenu to show or hide the
     * filter item.
     */
    private var isFilteringEnabled = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_folder)
        if(intent.hasExtra("isAll")) {
            isAll = intent.getBooleanExtra("isAll", false)
        }
        // Model fragments are added by tag only on first creation, so later
        // performActionOnFragment calls can find them. After recreation the fragment manager
        // restores the existing ones, so adding them again would register a second copy under the
        // same tag.
        if (savedInstanceState == null) {
            // Add the model fragments and the filter view only on first creation.
            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            // myRecipesModelFragmentToAdd is open, so a subclass decides which FilterModelFragment
            // is registered under MY_RECIPES_MODEL_TAG. Every model call in this class looks that
            // fragment up by this tag.
            fragmentTransaction.add(myRecipesModelFragmentToAdd, MY_RECIPES_MODEL_TAG)
            fragmentTransaction.add(BrowseFoldersModelFragment.newInstance(), BROWSE_FOLDERS_MODEL_TAG)
            // The filter view is the only one of the three given a container, the filterDrawer
            // frame. The two model fragments have no view and are reached only by tag.
            fragmentTransaction
                    .add(R.id.filterDrawer, FilterMyRecipesViewFragment.newInstance(), FILTER_VIEW_TAG).commit()
        } else {
            // The restored value is copied and the field reset to false first, because
            // setInSelectionMode returns early when the new state equals the field. For example, a
            // restored true would otherwise skip forwarding to the list fragment and never start
            // the action mode.
            val restoredSelectionMode = isInSelectionMode
            isInSelectionMode = false
            setInSelectionMode(restoredSelectionMode)
        }

        // Resize the filter drawer
        val filterDrawer = findViewById<FrameLayout>(R.id.filterDrawer)
        Utils.resizeDrawer(filterDrawer)

        // Add listener to recipe clipper button
        findViewById<LabeledFloatingActionButton>(R.id.recipeClipperButton).setOnClickListener {
            // Each of the three add buttons sets the main fab unchecked before acting.
            findViewById<CheckableFloatingActionButton>(R.id.fab).isChecked = false
            startActivity(Intent(this, RecipeClipperActivity::class.java))
        }

        // Add listener to recipe scan button
        findViewById<LabeledFloatingActionButton>(R.id.recipeScanButton).setOnClickListener {
            findViewById<CheckableFloatingActionButton>(R.id.fab).isChecked = false
            startActivity(Intent(this, RecipeScanActivity::class.java))
        }
        // Add listener to type it in button
        findViewById<LabeledFloatingActionButton>(R.id.typeItInButton).setOnClickListener {
            findViewById<CheckableFloatingActionButton>(R.id.fab).isChecked = false
            // Does not open the page directly. This activity is passed as the
            // AuthorizationListener, and its onAuthorized, onAccountRequired and onProRequired
            // overrides handle the outcome. Only onAuthorized, or a later RESULT_OK for
            // type_it_in_upgrade_required, reaches startTypeItInActivity.
            Injection.provideRemoteConfigRepository().authorizeFeatureAccess("type_in_recipe_requirement", this)
        }

        findViewById<CheckableFloatingActionButton>(R.id.fab).visibility = View.VISIBLE
        getToolbar().title = getString(R.string.title_my_recipes)
        // Requests a reload from the model fragment registered under MY_RECIPES_MODEL_TAG each
        // time the activity is created, including after recreation.
        performActionOnFragment<FilterModelFragment>(this, { listener -> listener.refresh() }, MY_RECIPES_MODEL_TAG, null)
        // Sets the initial visibility of the progress panel before any broadcast has arrived.
        determineProgressBarVisibility()

        // Registers the three actions handled by messageReceiver. Registering as not exported
        // means broadcasts from other apps are not delivered to it. onDestroy unregisters it.
        val intentFilter = IntentFilter("AllRecipesCountAction")
        intentFilter.addAction("UpdateProgress")
        intentFilter.addAction("UpdateFolderName")
        ContextCompat.registerReceiver(this,messageReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        initVeldaRix("YOUR_VELDARIX_ZONE_ID", false, "MY RECIPES ACTIVITY - ON START")
    }

    /**
     * Puts the panel back into its loading state before a confirmed refresh. It clears endProgress
     * so updateText(Int, Int) writes again, zeroes progress and max, and shows the spinner instead
     * of the done icon. Max stays 0 until an AllRecipesCountAction broadcast or onRecipesUpdated
     * sets it.
     */
    fun resetProgressBar(){
        endProgress = false
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable=resources.getDrawable(R.drawable.progress_background_loading)
        findViewById<ProgressBar>(R.id.progressBar).progress=0
        findViewById<ProgressBar>(R.id.progressBar).max=0
        findViewById<TextView>(R.id.tvProgress).text="Downloading offline data"
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility=View.VISIBLE
        findViewById<ImageView>(R.id.imgDone).visibility=View.GONE
        findViewById<RelativeLayout>(R.id.relProgress).visibility=View.VISIBLE
    }

    /**
     * Once true, updateText(Int, Int) stops overwriting the finished label. Only resetProgressBar
     * sets it back to false.
     */
    private var endProgress=false

    /**
     * Shows the finished look, then hides the whole panel 2000 ms later through a Handler bound to
     * the calling thread's looper. It is called from onFolderDownloaded when isAll is false.
     */
    fun endProgress(){
        endProgress=true
        findViewById<ProgressBar>(R.id.progressBar).progressDrawable=resources.getDrawable(R.drawable.progress_background_finished)
        findViewById<TextView>(R.id.tvProgress).text="Download Finished"
        findViewById<ProgressBar>(R.id.loadingProgressBar).visibility=View.GONE
        findViewById<ImageView>(R.id.imgDone).visibility=View.VISIBLE
        Handler().postDelayed(Runnable {
            kotlin.run {
                findViewById<RelativeLayout>(R.id.relProgress).visibility = View.GONE
            }
        }, 2000)

    }

    /**
     * Routes the three registered actions, and each branch returns after handling, so an intent is
     * handled by at most one branch. A missing AllRecipesCount extra falls back to -1, which
     * setMax treats as nothing to download and hides the panel. A null folderName is ignored.
     */
    val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if(intent.action.equals("AllRecipesCountAction")){
                setMax(intent.getIntExtra("AllRecipesCount",-1))
                return
            }
            if (intent.action.equals("UpdateProgress")){
                updateProgress()
                return
            }
            if(intent.action.equals("UpdateFolderName")){
                var name = intent.getStringExtra("folderName")
                if(name!=null){
                    updateText(name)
                }
            }
        }
    }

    /**
     * Adds one step each time. Android's ProgressBar keeps progress within max, so steps past max
     * leave it at max. With isAll, the finished state is applied when progress equals max, for
     * example on the tenth step with max 10. Otherwise the label shows the count, such as 3/10,
     * and the finish comes from onFolderDownloaded.
     */
    fun updateProgress(){
        findViewById<ProgressBar>(R.id.progressBar).progress = findViewById<ProgressBar>(R.id.progressBar).progress +1
        if(isAll){
            if(findViewById<ProgressBar>(R.id.progressBar).progress == findViewById<ProgressBar>(R.id.progressBar).max){
                findViewById<ProgressBar>(R.id.progressBar).progressDrawable=resources.getDrawable(R.drawable.progress_background_finished)
                findViewById<TextView>(R.id.tvProgress).text= "Download Finished"
                findViewById<ProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
                findViewById<ImageView>(R.id.imgDone).visibility = View.VISIBLE
                Handler().postDelayed(Runnable {
                    kotlin.run {
                        findViewById<RelativeLayout>(R.id.relProgress).visibility = View.GONE
                    }
                }, 2000)
            }
        }else{
            updateText(findViewById<ProgressBar>(R.id.progressBar).progress, findViewById<ProgressBar>(R.id.progressBar).max)
        }
    }

    /**
     * Shows the name of the folder being downloaded, taken from the UpdateFolderName broadcast.
     * Unlike the count overload, it ignores endProgress.
     */
    fun updateText(text:String) {
        findViewById<TextView>(R.id.tvProgress).text= "Downloading " + text
    }
    /**
     * Writes Downloading current/max, for example Downloading 4/12, or Saving when the two are
     * equal, as with 12/12. It does nothing once endProgress has run.
     */
    fun updateText(current:Int,max:Int) {
        if(!endProgress) {
            if (current != max) {
                findViewById<TextView>(R.id.tvProgress).text = "Downloading " + current + "/" + max
            } else {
                findViewById<TextView>(R.id.tvProgress).text = "Saving"
            }
        }
    }

    /**
     * A count of 0 or less hides the panel, but max is still stored, so later updateProgress calls
     * compare against it.
     */
    fun setMax(max: Int) {
        if(max <= 0){
            findViewById<RelativeLayout>(R.id.relProgress).visibility = View.GONE
        }
        findViewById<ProgressBar>(R.id.progressBar).max = max
    }

    /**
     * Leaves the panel unchanged when progress already equals max, and hides it when offline.
     * Otherwise it shows the panel only if Preferences reports that the saved recipes need an
     * update.
     */
    fun determineProgressBarVisibility(){
        if(findViewById<ProgressBar>(R.id.progressBar).progress == findViewById<ProgressBar>(R.id.progressBar).max){
            return
        }
        if(NetworkUtils.isOffline()) {
            findViewById<RelativeLayout>(R.id.relProgress).visibility = View.GONE
            return
        }
        findViewById<RelativeLayout>(R.id.relProgress).visibility = if(Preferences.myRecipesNeedsUpdate){View.VISIBLE}else{View.GONE}
    }

    /**
     * Pairs with the registration made on every onCreate, so each instance unregisters its own
     * receiver.
     */
    override fun onDestroy() {
        unregisterReceiver(messageReceiver)
        super.onDestroy()
    }

    /**
     * Losing the network hides the progress panel, which matches the offline rule in
     * determineProgressBarVisibility.
     */
    override fun onNetworkDisconnected() {
        super.onNetworkDisconnected()
        findViewById<RelativeLayout>(R.id.relProgress).visibility = View.GONE

    }

    /**
     * Forwards the activity's start to the ad zone view; onStop below does the same for stop.
     */
    override fun onStart() {
        super.onStart()
        findViewById<AaZoneView>(R.id.publisherVeldaRixView).onStart()
    }

    override fun onStop() {
        super.onStop()
        findViewById<AaZoneView>(R.id.publisherVeldaRixView).onStop()
    }

    /**
     * Opens the type-in page in WebViewActivity with a title and an analytics screen name. It is
     * reached from onAuthorized, or from a RESULT_OK for type_it_in_upgrade_required.
     */
    fun startTypeItInActivity() {
        val typeItInIntent = Intent(this, WebViewActivity::class.java)
        typeItInIntent.data = Uri.parse("http://www.recipes.example/recipe/post")
        typeItInIntent.putExtra("Title", getString(R.string.type_it_in))
        typeItInIntent.putExtra("AnalyticsScreenName", "Type In Recipe")
        startActivity(typeItInIntent)
    }

    /**
     * Shows the folder picker under FOLDER_SELECTION_VIEW_FRAGMENT, reusing one already found by
     * that tag. The folder callbacks below find it by the same tag.
     */
    fun showFolderSelectionSheet(){
        supportFragmentManager.apply {
            findDialogFragmentOrAdd<FolderSelectionBottomSheetFragment>(
                this,
                FOLDER_SELECTION_VIEW_FRAGMENT,
                FolderSelectionBottomSheetFragment.newInstance()
            )
        }
    }

    // Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflates the menu whose select, filter and change-view items are handled in
        // onOptionsItemSelected and adjusted in onPrepareOptionsMenu.
        menuInflater.inflate(R.menu.my_recipes_detail, menu)

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs again after each invalidateOptionsMenu, so the filter item follows the latest
     * isFilteringEnabled. The view item's icon and title follow the stored view mode.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menuFilter).isVisible = isFilteringEnabled
        val viewMenuItem = menu.findItem(R.id.action_change_view)
        setViewMenuItem(viewMenuItem)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_change_view -> {
                // Flips the stored mode, then updates this item immediately so it names the mode a
                // further tap switches to.
                Preferences.toggleRecipesViewMode()
                setViewMenuItem(item)
                return true
            }
            R.id.menuSelect -> {
                setInSelectionMode(true)
                return true
            }
            R.id.menuFilter -> {
                // Toggles the filter drawer on the end side.
                if(findViewById<DrawerLayout>(R.id.drawer).isDrawerOpen(Gravity.END)) {
                    findViewById<DrawerLayout>(R.id.drawer).closeDrawer(Gravity.END)

                } else {
                    findViewById<DrawerLayout>(R.id.drawer).openDrawer(Gravity.END)
                }
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The icon and title name the mode a tap switches to: grid shows the list icon and list shows
     * the module icon. Any other stored value leaves the item as inflated.
     */
    fun setViewMenuItem(viewMenuItem: MenuItem) {
        val currentViewMode = Preferences.recipesViewMode
        when (currentViewMode) {
            "GRID_VIEW" -> {
                viewMenuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_view_list_white_24dp)
                viewMenuItem.title = getString(R.string.organize_view)
            }
            "LIST_VIEW" -> {
                viewMenuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_view_module_white_24dp)
                viewMenuItem.title = getString(R.string.inspiration_view)
            }
        }
    }

    /**
     * Called by the filter view when filtering becomes available or unavailable. The lock value
     * below works out to 1 xor 1 = 0 when filtering is enabled and 1 xor 0 = 1 when it is
     * disabled.
     */
    override fun onFilterEnableStateChanged(isFilteringEnabled: Boolean) {
        this.isFilteringEnabled = isFilteringEnabled

        // Refresh the menu so the filter item's visibility is updated.
        invalidateOptionsMenu()

        // Lock the filter drawer closed while filtering is disabled.
        findViewById<DrawerLayout>(R.id.drawer).setDrawerLockMode(1 xor if (this.isFilteringEnabled) 1 else 0)
    }

    // Empty State
    override fun getEmptyState(): EmptyState {
        // Used by the list when there are no recipes to show. Its action opens SearchActivity.
        val ic = ContextCompat.getDrawable(this, R.drawable.ic_my_recipes_white_48dp)
        return EmptyState.Builder(getString(R.string.all_my_recipes_empty_state_text), ic)
                .withAction(getString(R.string.my_recipes_empty_state_action))
                {
                    val searchRecipeActivityIntent = Intent(this, SearchActivity::class.java)
                    startActivity(searchRecipeActivityIntent)
                }
                .build()
    }

    // Selection Mode

    internal fun setInSelectionMode(inSelectionMode: Boolean) {
        // Calls from elsewhere in the activity always forward the change to the list fragment.
        setInSelectionMode(inSelectionMode, true)
    }

    /**
     * forwardChange is false only when the list fragment reported the change itself, through
     * onSelectionStateToggledOn. Finishing the action mode leads to onDestroyActionMode calling
     * this again with false, which stops at the guard because the field is already false. The
     * toolbar and action mode steps are skipped while the toolbar has no menu.
     */
    fun setInSelectionMode(inSelectionMode: Boolean, forwardChange: Boolean) {
        // Only take action if this is actually different than the previous selection.
        if (isInSelectionMode == inSelectionMode) return
        this.isInSelectionMode = inSelectionMode

        // If this event was initiated from within the selection view, then there is no need to forward it back.
        // If it was initiated from the rest of the app, then alert the selection fragment that it needs to change state.
        if (forwardChange) {
            // The list fragment is looked up by its view id rather than by a tag.
            performActionOnFragment<SelectableMyRecipesViewFragment>(this, { selectableRecipeSearchResultsViewFragment ->
                selectableRecipeSearchResultsViewFragment!!.setIsInSelectionMode(inSelectionMode)
            }, null, R.id.rvFolderSearchResults)
        }

        // Show or hide the select item and start or finish the action mode to match the selection state.
        if (getToolbar().menu != null) {
            // The select item is hidden while selecting, because the action mode then holds the
            // selection actions.
            val selectMenuItem = getToolbar().menu.findItem(R.id.menuSelect)
            if (selectMenuItem != null) selectMenuItem.isVisible = !isInSelectionMode

            if (actionMode != null) {
                if (!isInSelectionMode) actionMode!!.finish()
            } else if (isInSelectionMode) {
                // Passes this activity as the ActionMode.Callback, so onCreateActionMode stores
                // the new mode in actionMode.
                startSupportActionMode(this)
            }
        }
    }


    /**
     * Below are the events that this Activity might perform actions upon.
     */

    /**
     * Alerted when the filters used when querying the server change.
     * @param filters The new filters being applied to queries.
     */
    override fun onSelectedFiltersChanged(filters: ArrayList<Filter>?) {
        // Sends the filters to the model fragment registered under MY_RECIPES_MODEL_TAG, which is
        // used here as a FilterModelFragment.
        performActionOnFragment<FilterModelFragment>(this, { filterModelFragment -> filterModelFragment!!.filterMyRecipes(filters) }, MY_RECIPES_MODEL_TAG, null)
    }

    /**
     * Alerted when the list of recipes has updated.
     * @param recipes The new list of recipes to display.
     */
    override fun onRecipesUpdated(recipes: ArrayList<RecipeInfo>?) {

        // When isAll is false, each update sets the bar's max to the list size and counts one
        // step. For example, a 20-recipe list right after resetProgressBar gives max 20 and the
        // label Downloading 1/20. The list itself is forwarded in every case.
        if(!isAll) {
            if (recipes != null) {
                setMax(recipes.size)
            }
            updateProgress()
        }
        performActionOnFragment<SelectableMyRecipesViewFragment>(this,{ recipeSearchResultsViewFragment -> recipeSearchResultsViewFragment!!.onListChanged(recipes) }, null, R.id.rvFolderSearchResults)
    }

    /**
     * Alerted when a new recipe is added to the list of visible recipes.
     * @param recipes The new list of recipes.
     * @param position The location of the new recipe.
     */
    override fun onRecipeAdded(recipes: ArrayList<RecipeInfo>, position: Int) {
        // Passes the full new list and the position of the added recipe to the list fragment.
        performActionOnFragment<SelectableMyRecipesViewFragment>(this, { recipeSearchResultsViewFragment -> recipeSearchResultsViewFragment!!.onListItemAdded(recipes, position) }, null, R.id.rvFolderSearchResults)
    }

    /**
     * Alerted when a recipe has been removed to the list of visible recipes.
     * @param recipes The new list of recipes.
     * @param position THe location of the removed recipe.
     */
    override fun onRecipeRemoved(recipes: ArrayList<RecipeInfo>, position: Int) {
        performActionOnFragment<SelectableMyRecipesViewFragment>(this, { recipeSearchResultsViewFragment -> recipeSearchResultsViewFragment!!.onListItemRemoved(recipes, position) }, null, R.id.rvFolderSearchResults)
    }

    /**
     * Alerted when an error has occurred when attempting to load more data.
     * @param error The message to surface to the user.
     */
    override fun onError(error: String) {
        // Model errors are shown as a long snackbar in snackbarFrame.
        Utils.showSnackbar(findViewById(R.id.snackbarFrame), error, Snackbar.LENGTH_LONG)
    }

    /**
     * Alerted when a list of recipes has been added to the current folder.
     * @param toFolder The folder that the recipes were added to.
     * @param recipes The list of recipes that were added.
     */
    override fun onRecipesAdded(toFolder: Folder, recipes: ArrayList<RecipeDetail>) {
        // The count is used both to pick the plural form and as the first format argument,
        // followed by the folder name. The snackbar action opens FolderDetailActivity for the
        // target folder.
        val message = Utils.getQuantityString(this, R.plurals.add_recipes_success, recipes.size, recipes.size, toFolder.name)
        Utils.showSnackbar(findViewById(R.id.snackbarFrame),
                message,
                Snackbar.LENGTH_LONG,
                getString(R.string.added_to_folder_view_folder), {
            val intent = Intent(this, FolderDetailActivity::class.java)
            intent.putExtra(FolderDetailActivity.FOLDER_KEY, toFolder)
            startActivity(intent)
        }, null)
    }

    /**
     * Alerted when a list of recipes has been moved to the current folder.
     * @param toFolder The folder that the recipes were moved to.
     * @param fromFolder The folder that the recipes were moved from.
     * @param recipes The list of recpies that were moved.
     */
    override fun onRecipesMoved(toFolder: Folder, fromFolder: Folder, recipes: ArrayList<RecipeDetail>) {
        // Format arguments are the count, then the source name, then the target name. The action
        // opens the folder the recipes were moved to.
        val message = Utils.getQuantityString(this, R.plurals.move_recipe_success, recipes.size, recipes.size, fromFolder.name, toFolder.name)
        Utils.showSnackbar(findViewById(R.id.snackbarFrame),
                message,
                Snackbar.LENGTH_LONG,
                getString(R.string.added_to_folder_view_folder), {
            val intent = Intent(this, FolderDetailActivity::class.java)
            intent.putExtra(FolderDetailActivity.FOLDER_KEY, toFolder)
            startActivity(intent)
        }, null)
    }

    /**
     * Alerted when a list of recipes has been removed from the current folder.
     * @param fromFolder The folder that the recipes were removed from.
     * @param recipes The list of recipes that were removed.
     */
    override fun onRecipesRemoved(fromFolder: Folder, recipes: ArrayList<RecipeDetail>) {
        // Here the action opens the folder the recipes were removed from, since there is no target
        // folder.
        val message = Utils.getQuantityString(this, R.plurals.remove_recipes_success, recipes.size, recipes.size, fromFolder.name)
        Utils.showSnackbar(findViewById(R.id.snackbarFrame),
                message,
                Snackbar.LENGTH_LONG,
                getString(R.string.added_to_folder_view_folder), {
            val intent = Intent(this, FolderDetailActivity::class.java)
            intent.putExtra(FolderDetailActivity.FOLDER_KEY, fromFolder)
            startActivity(intent)
        }, null)
    }

    /**
     * Alerted when the user has requested to add this folder to MyRecipes and
     * the folder has been successfully downloaded.
     *
     * @param folder The folder that was downloaded.
     */
    override fun onFolderDownloaded(folder: Folder) {
        // Ends the progress panel only when isAll is false. With isAll, the panel finishes in
        // updateProgress once progress reaches max.
        if(!isAll){endProgress()}
        Utils.showSnackbar(findViewById(R.id.snackbarFrame),
                getString(R.string.downloaded_folder_success, folder.name), Snackbar.LENGTH_LONG,
                getString(R.string.added_to_folder_view_folder), {
            val intent = Intent(this, FolderDetailActivity::class.java)
            intent.putExtra(FolderDetailActivity.FOLDER_KEY, folder)
            startActivity(intent)
        }, null)
    }

    /**
     * Forwards the updated filters to the filter view.
     *
     * @param filters the filters that are now applied to this user's recipes.
     */
    override fun onFiltersUpdated(filters: ArrayList<Section<Filter>>?) {
        // Sends the filter sections to the filter view found by FILTER_VIEW_TAG.
        performActionOnFragment<FilterMyRecipesViewFragment>(this, { filterMyRecipesViewFragment ->
            filterMyRecipesViewFragment!!.onListChanged(filters)
        }, FILTER_VIEW_TAG, null)
    }

    /**
     * Passes this class as the parent for up navigation. A RecipeDetail goes under RecipeKey, cast
     * so that the Parcelable putExtra overload is chosen. Any other RecipeInfo goes under
     * RecipeInfoKey.
     */
    override fun onRecipeClicked(recipe: RecipeInfo) {
        val detailActivityIntent = Intent(this, RecipeDetailTabsActivity::class.java)
        detailActivityIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, this.javaClass)
        if (recipe is RecipeDetail) {
            detailActivityIntent.putExtra("RecipeKey", recipe as Parcelable)
        } else {
            detailActivityIntent.putExtra("RecipeInfoKey", recipe)
        }
        startActivity(detailActivityIntent)
    }

    /**
     * Opens the user's profile, with this class as the parent for up navigation.
     */
    override fun onUserClicked(user: UserSnapshot) {
        val profileIntent = Intent(this, UserProfileActivity::class.java)
        profileIntent.putExtra("UserSnapshotKey", user)
        profileIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, this.javaClass)
        startActivity(profileIntent)
    }

    /**
     * The list fragment entered selection on its own, so the change is not forwarded back to it.
     */
    override fun onSelectionStateToggledOn() {
        setInSelectionMode(true, false)
    }

    /**
     * This and the next three folder list callbacks use safe calls, so they tolerate a null picker
     * fragment.
     */
    override fun onFolderListChanged(folders: ArrayList<FolderListItem>) {
        performActionOnFragment<FolderSelectionBottomSheetFragment>(this, { fragment ->
            fragment?.onListChanged(folders)
        }, FOLDER_SELECTION_VIEW_FRAGMENT, null)
    }

    override fun onFolderListItemChanged(list: ArrayList<FolderListItem>, listItemChangedPosition: Int) {
        performActionOnFragment<FolderSelectionBottomSheetFragment>(this, { fragment ->
            fragment?.onListItemChanged(list, listItemChangedPosition)
        }, FOLDER_SELECTION_VIEW_FRAGMENT, null)
    }

    override fun onFolderListItemAdded(list: ArrayList<FolderListItem>, listItemAddedPosition: Int) {
        performActionOnFragment<FolderSelectionBottomSheetFragment>(this, { fragment ->
            fragment?.onListItemAdded(list, listItemAddedPosition)
        }, FOLDER_SELECTION_VIEW_FRAGMENT, null)
    }

    override fun onFolderListItemRemoved(list: ArrayList<FolderListItem>, listItemRemovedPosition: Int) {
        performActionOnFragment<FolderSelectionBottomSheetFragment>(this, { fragment ->
            fragment?.onListItemRemoved(list, listItemRemovedPosition)
        }, FOLDER_SELECTION_VIEW_FRAGMENT, null)
    }

    /**
     * Routes a view's request for data. The recipe list, matched by view id, goes to the recipes
     * model. The folder picker, matched by tag, goes to the folders model, and the filter view,
     * matched by tag, gets filters from the recipes model. Any other tag is ignored.
     */
    override fun onListRequested(fragmentTag: String?, forListRecyclerViewId: Int) {
        if (forListRecyclerViewId == R.id.rvFolderSearchResults) {
            performActionOnFragment<FilterModelFragment>(this, { fragment -> fragment!!.requestRecipes() }, MY_RECIPES_MODEL_TAG, null)
        } else {
            if (fragmentTag == FOLDER_SELECTION_VIEW_FRAGMENT) {
                performActionOnFragment<BrowseFoldersModelFragment>(this, { fragment -> fragment!!.requestFolders() }, BROWSE_FOLDERS_MODEL_TAG, null)
            } else if (fragmentTag == FILTER_VIEW_TAG) {
                performActionOnFragment<FilterModelFragment>(this, { fragment -> fragment!!.requestFilters() }, MY_RECIPES_MODEL_TAG, null)
            }
        }
    }

    /**
     * Closes the picker first, then adds the current selection to the clicked folder. It leaves
     * selection mode whatever the outcome. The progress snackbar passes the count both as the
     * plural quantity and as the first argument.
     */
    override fun onFolderListItemClicked(item: FolderListItem) {
        performActionOnFragment<FolderSelectionBottomSheetFragment>(this, { fragment -> fragment!!.dismiss() }, FOLDER_SELECTION_VIEW_FRAGMENT, null)
        val selectedRecipes = getSelectedRecipes()
        selectedRecipes?.let {
            if (!it.isEmpty()) {
                performActionOnFragment<FilterModelFragment>(this, { fragment ->
                    Utils.showSnackbar(findViewById(R.id.snackbarFrame), resources.getQuantityString(R.plurals.adding_recipe_to_folder, it.size, it.size, item.folder?.name))
                    fragment!!.addToFolder(it, item.folder)
                }, MY_RECIPES_MODEL_TAG, null)
            }
        }
        setInSelectionMode(false)
    }

    /**
     * Reaching the end of the list loads the next page on the recipes model; the data id is not
     * used.
     */
    override fun onEndReached(currentDataId: String?) {
        performActionOnFragment<FilterModelFragment>(this, { fragment -> fragment!!.loadMoreRecipes() }, MY_RECIPES_MODEL_TAG, null)
    }

    /**
     * Does not refresh directly. The dialog's buttons return through onPositiveButtonClicked or
     * onNegativeButtonClicked with REFRESH_CONFIRMATION_DIALOG as the tag.
     */
    override fun onRefresh() {
        AlertDialogFragment.newInstance(getString(R.string.refresh_my_recipes_confirmation_title),
                getString(R.string.refresh_my_recipes_confirmation_message),
                getString(R.string.refresh_button),
                getString(R.string.button_cancel))
                .show(supportFragmentManager, REFRESH_CONFIRMATION_DIALOG)
    }

    /**
     * Dispatches on the dialog tag. Removal reads the selection again inside the lambda rather
     * than reusing the checked list, then leaves selection mode. A confirmed refresh resets the
     * progress panel and reloads only when online; offline it calls cancelRefresh on the list
     * fragment.
     */
    override fun onPositiveButtonClicked(tag: String) {
        if (tag == REMOVE_CONFIRMATION_DIALOG) {
            val selectedRecipes = getSelectedRecipes()
            selectedRecipes?.let {
                if (!it.isEmpty()) {
                    Utils.showSnackbar(findViewById(R.id.snackbarFrame), Utils.getQuantityString(this, R.plurals.removing_recipes_in_progress, it.size, it.size))
                    performActionOnFragment<MyRecipesModelFragment>(this, { fragment -> fragment!!.removeFromMyRecipes(getSelectedRecipes()) }, MY_RECIPES_MODEL_TAG, null)
                }
            }
            setInSelectionMode(false)
        } else if (tag == REFRESH_CONFIRMATION_DIALOG) {
            if (!NetworkUtils.isOffline()) {
                resetProgressBar()
                performActionOnFragment<FilterModelFragment>(this, { fragment -> fragment!!.refresh() }, MY_RECIPES_MODEL_TAG, null)
            } else {
                performActionOnFragment<SelectableMyRecipesViewFragment>(this, { fragment -> fragment!!.cancelRefresh() }, null, R.id.rvFolderSearchResults)
            }
        }
    }

    /**
     * Cancelling a refresh dismisses the dialog and calls cancelRefresh on the list fragment, the
     * same as the offline case above.
     */
    override fun onNegativeButtonClicked(tag: String) {
        if (tag == REFRESH_CONFIRMATION_DIALOG) {
            val fragment = findFragmentByTag<AlertDialogFragment>(this, tag)
            fragment?.dismiss()
            performActionOnFragment<SelectableMyRecipesViewFragment>(this, { viewFragment -> viewFragment!!.cancelRefresh() }, null, R.id.rvFolderSearchResults)
        }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(analyticsScreen)
    }

    /**
     * Request codes are resource integers compared at runtime. view_custom_folder_upgrade_required
     * with RESULT_OK closes this screen. add_to_folder_upgrade_required with RESULT_OK and data
     * completes the pending add using the folder name stored by onFolderOperationError, and any
     * other result dismisses the picker. type_it_in_upgrade_required with RESULT_OK opens the
     * type-in page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == resources.getInteger(R.integer.view_custom_folder_upgrade_required)) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        } else if (requestCode == resources.getInteger(R.integer.add_to_folder_upgrade_required)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // User is authorized to perform this action. Complete flow by passing back the
                // folder name that was previously selected by a FolderSelectionBottomSheetFragment.
                val newFolderName = data.getStringExtra(SELECTED_FOLDER_NAME_KEY)
                newFolderName?.let {
                    onNewFolderSelected(it)
                }
            } else {
                val fragment = findFragmentByTag<FolderSelectionBottomSheetFragment>(this,
                        FOLDER_SELECTION_VIEW_FRAGMENT)
                // State loss is allowed because onActivityResult can run before the activity has
                // resumed.
                fragment?.dismissAllowingStateLoss()
            }
        } else if (requestCode == resources.getInteger(R.integer.type_it_in_upgrade_required)) {
            if (resultCode == Activity.RESULT_OK) {
                startTypeItInActivity()
            }
        }
    }

    /**
     * addToFolder returns a Boolean, and the progress snackbar is shown only when it is true. A
     * null selection shows the no-recipes snackbar instead. The picker is then dismissed allowing
     * state loss, since this method also runs from onActivityResult.
     */
    override fun onNewFolderSelected(folderName: String) {
        performActionOnFragment<MyRecipesModelFragment>(this, { fragment ->
            val selectedRecipes = getSelectedRecipes()
            selectedRecipes?.let {
                if (fragment!!.addToFolder(it, folderName)) {
                    Utils.showSnackbar(findViewById(R.id.snackbarFrame),
                            Utils.getQuantityString(this, R.plurals.adding_recipe_to_folder, it.size, it.size, folderName))
                }
            } ?: Utils.showSnackbar(findViewById(R.id.snackbarFrame),
                    getString(R.string.no_recipes_selected), Snackbar.LENGTH_LONG)
        }, MY_RECIPES_MODEL_TAG, null)
        performActionOnFragment<FolderSelectionBottomSheetFragment>(this, { fragment ->
            fragment!!.dismissAllowingStateLoss()
        }, FOLDER_SELECTION_VIEW_FRAGMENT, null)
    }

    /**
     * The error always goes to the folder picker. When an upgrade is needed, the chosen name goes
     * into the forwarding intent under SELECTED_FOLDER_NAME_KEY, which is the key onActivityResult
     * reads for add_to_folder_upgrade_required.
     */
    override fun onFolderOperationError(folderName: String, error: String, proRequired: Boolean) {
        performActionOnFragment<FolderSelectionBottomSheetFragment>(this, { fragment ->
            fragment!!.onFolderNameError(error)
        }, FOLDER_SELECTION_VIEW_FRAGMENT, null)
        // If the user is required to upgrade, launch the Upgrade Activity.
        if (proRequired) {
            val forwardingIntent = Intent()
            forwardingIntent.putExtra(SELECTED_FOLDER_NAME_KEY, folderName)
            onProRequired(R.integer.add_to_folder_upgrade_required, "Folders", forwardingIntent)
        }
    }

    /**
     * Keeps the mode so setInSelectionMode can finish it and selection changes can retitle it.
     * Returning true lets the mode start.
     */
    override fun onCreateActionMode(actionMode: ActionMode, menu: Menu): Boolean {
        this.actionMode = actionMode
        actionMode.menuInflater.inflate(R.menu.my_recipes_detail_action_mode, menu)
        return true
    }

    /**
     * Sets the title from the list fragment's current selected count, which formats
     * folder_selection_count. Returning false tells the action mode the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        performActionOnFragment<SelectableMyRecipesViewFragment>(this, { fragment ->
            actionMode?.let {
                val numberOfRecipesSelected = fragment.selectedItems.size
                it.title = getString(R.string.folder_selection_count, numberOfRecipesSelected)
            }
        }, null, R.id.rvFolderSearchResults)
        return false
    }

    /**
     * An empty or missing selection shows a snackbar and consumes the click, so neither action
     * runs. Add opens the folder picker. Delete asks for confirmation with
     * REMOVE_CONFIRMATION_DIALOG, and the removal itself happens in onPositiveButtonClicked.
     * Unknown items return false.
     */
    override fun onActionItemClicked(actionMode: ActionMode, item: MenuItem): Boolean {
        if (getSelectedRecipes().isNullOrEmpty()) {
            Utils.showSnackbar(findViewById(R.id.snackbarFrame),
                    getString(R.string.no_recipes_selected))
            return true
        } else {
            when (item.itemId) {
                R.id.menuAddToFolder -> {
                    showFolderSelectionSheet()
                    return true
                }
                R.id.deleteAction -> {
                    AlertDialogFragment.newInstance(resources.getQuantityString(R.plurals.my_recipes_remove_confirmation_title, getSelectedRecipes()!!.size, getSelectedRecipes()!!.size),
                            resources.getQuantityString(R.plurals.my_recipes_remove_confirmation_message, getSelectedRecipes()!!.size),
                            getString(R.string.remove_recipe),
                            getString(R.string.button_cancel))
                            .show(supportFragmentManager, REMOVE_CONFIRMATION_DIALOG)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Clears the field before leaving selection mode, so setInSelectionMode finds no mode to
     * finish and does not finish it a second time.
     */
    override fun onDestroyActionMode(mode: ActionMode) {
        actionMode = null
        setInSelectionMode(false)
    }

    /**
     * Retitles the action mode with the running total reported by the list, and does nothing while
     * no action mode exists.
     */
    override fun onItemSelectionChanged(item: RecipeInfo, selectedState: Boolean, totalNumberSelected: Int) {
        actionMode?.let {
            actionMode!!.title = getString(R.string.folder_selection_count, totalNumberSelected)
        }
    }

    /**
     * Handles the three authorization outcomes for the type-in feature. The account and upgrade
     * paths use type_it_in_upgrade_required so onActivityResult can open the page on success.
     */
    override fun onAuthorized(remoteConfigParameterString: String) {
        startTypeItInActivity()
    }

    override fun onAccountRequired(remoteConfigParameterString: String) {
        onAccountRequired(R.integer.type_it_in_upgrade_required, Intent())
    }

    override fun onProRequired(remoteConfigParameterString: String) {
        onProRequired(R.integer.type_it_in_upgrade_required, "TypeInRecipe", Intent())
    }

    /**
     * Fragment, dialog and extra keys shared by the add and lookup calls throughout.
     * FOLDER_SELECTION_VIEW_FRAGMENT and REFRESH_CONFIRMATION_DIALOG are public, and
     * MY_RECIPES_MODEL_TAG is internal.
     */
    companion object {
        private val FILTER_VIEW_TAG = "FilterViewTag"
        private val IS_IN_SELECTION_MODE = "IsInSelectMode"
        private val BROWSE_FOLDERS_MODEL_TAG = "BrowseFoldersModelTag"
        internal val MY_RECIPES_MODEL_TAG = "MyRecipesModelTag"

        val FOLDER_SELECTION_VIEW_FRAGMENT = "FolderSelectionViewFragment"

        private val REMOVE_CONFIRMATION_DIALOG = "RemoveConfirmationDialog"
        val REFRESH_CONFIRMATION_DIALOG = "RefreshConfirmationDialog"
        private val SELECTED_FOLDER_NAME_KEY = "SelectedFolderNameKey"
    }
    /**
     * Created when the activity object is constructed, but added only in onCreate's first-creation
     * branch. It is open so a subclass can supply a different FilterModelFragment.
     */
    internal open val myRecipesModelFragmentToAdd: FilterModelFragment = MyRecipesModelFragment.newInstance()
}
