/*
 * Hosts the seven-page home screen. A ViewPager's MiteFenHomeAdapter pairs most tab view fragments
 * with a headless model fragment under a fixed tag, and this activity implements both sides'
 * listener interfaces, relaying each callback to the matching fragment through
 * performActionOnFragment and those tags. The current page drives most shared UI:
 * setToolbarForTab, setupFab, getToolbar and the ad resource getters all switch on
 * viewpager.currentItem, and onPageScrollStateChanged reapplies them once a swipe settles. A
 * toolbarMode state machine swaps in toolbars and input panels obtained lazily from view stubs,
 * and returning to the default mode conceals them again. Feature gates go through the
 * remote-config repository and come back through onAuthorized, onAccountRequired or onProRequired,
 * keyed by the same parameter string, with upgrade outcomes arriving later in onActivityResult
 * under resource-defined request codes.
 */
package com.mitefen.android

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.ActionMode
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.ViewStubCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.mitefen.android.advertising.AdvertisingUtils
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.base.AlertDialogFragment
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.base.BaseAdsActivity
import com.mitefen.android.base.BaseDialogFragment
import com.mitefen.android.base.RecyclerViewFragmentListener
import com.mitefen.android.base.WebViewActivity
import com.mitefen.android.compactcalendarview.CompactCalendarView
import com.mitefen.android.compactcalendarview.domain.Event
import com.mitefen.android.editorials.ArticleActivity
import com.mitefen.android.editorials.model.EditorialsModelFragment
import com.mitefen.android.editorials.model.api.responses.EditorialCategory
import com.mitefen.android.editorials.view.EditorialsViewFragment
import com.mitefen.android.grocerylist.model.GroceryListModelFragment
import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion
import com.mitefen.android.grocerylist.model.api.GroceryListItem
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService
import com.mitefen.android.grocerylist.model.sort.SortedGroceryList
import com.mitefen.android.grocerylist.view.GroceryListAutocompleteAdapter
import com.mitefen.android.grocerylist.view.GroceryListEditDialogFragment
import com.mitefen.android.grocerylist.view.GroceryListItemAdapter
import com.mitefen.android.grocerylist.view.GroceryListViewFragment
import com.mitefen.android.help.ReviewPromptManager
import com.mitefen.android.image.BasePhotoUploadFragment
import com.mitefen.android.image.PhotoUploadActivity
import com.mitefen.android.mealplanner.controller.MealPlanController
import com.mitefen.android.mealplanner.model.MealPlanDay
import com.mitefen.android.mealplanner.model.MealPlannerModelFragment
import com.mitefen.android.mealplanner.model.api.MealPlanItem
import com.mitefen.android.mealplanner.view.MealPlannerAdapter
import com.mitefen.android.mealplanner.view.MealPlannerAddDialogFragment
import com.mitefen.android.mealplanner.view.MealPlannerEditDialogFragment
import com.mitefen.android.mealplanner.view.MealPlannerViewFragment
import com.mitefen.android.myrecipes.controller.FolderDetailActivity
import com.mitefen.android.myrecipes.controller.MyRecipesActivity
import com.mitefen.android.myrecipes.editfoders.view.view.EditFoldersActivity
import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.model.MyFoldersModelFragment
import com.mitefen.android.myrecipes.model.RecipesDatabaseModelFragment
import com.mitefen.android.myrecipes.model.api.Folder
import com.mitefen.android.myrecipes.model.database.MyRecipesJobIntentService
import com.mitefen.android.myrecipes.view.BrowseFoldersAdapter
import com.mitefen.android.myrecipes.view.BrowseFoldersViewFragment
import com.mitefen.android.myrecipes.view.EditableBrowseFoldersAdapter
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.notifications.PushNotificationRegistrationJobIntentService
import com.mitefen.android.notifications.PushNotificationsUtils
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity
import com.mitefen.android.recipe.model.ReplyModel
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.model.api.RecipeInfo
import com.mitefen.android.recipe.model.api.RecipeSnapshot
import com.mitefen.android.recipe.model.api.Reply
import com.mitefen.android.recipe.view.RecipeReviewQuickReplyRecyclerViewDialogFragment
import com.mitefen.android.recipeclipper.RecipeClipperActivity
import com.mitefen.android.recipescan.controller.RecipeScanActivity
import com.mitefen.android.search.controller.SearchActivity
import com.mitefen.android.search.controller.SearchResultsActivity
import com.mitefen.android.search.model.api.RecipeCollection
import com.mitefen.android.search.model.api.requests.CollectionPagingRequest
import com.mitefen.android.social.UserProfileActivity
import com.mitefen.android.social.UserSnapshot
import com.mitefen.android.social.follow.SocialFollowJobIntentService
import com.mitefen.android.social.follow.SocialModelFragment
import com.mitefen.android.social.inbox.Inbox
import com.mitefen.android.social.inbox.InboxBadgeLoader
import com.mitefen.android.social.inbox.InboxNotification
import com.mitefen.android.social.inbox.InboxNotificationsAdapter
import com.mitefen.android.social.inbox.InboxViewFragment
import com.mitefen.android.social.inbox.RecipeRatingInboxNotification
import com.mitefen.android.social.inbox.RecipeSharedInboxNotification
import com.mitefen.android.social.inbox.SystemInboxNotification
import com.mitefen.android.social.personalization.Injection
import com.mitefen.android.social.personalization.household.MyHouseholdLoader
import com.mitefen.android.social.personalization.profile.MyProfileDetailPresenter
import com.mitefen.android.social.personalization.profile.MyProfileDetailViewFragment
import com.mitefen.android.social.personalization.profile.MyProfileLoader
import com.mitefen.android.social.personalization.profile.MyProfileSummaryPresenter
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptionsLoader
import com.mitefen.android.spotlight.model.SpotlightModelFragment
import com.mitefen.android.spotlight.model.api.EditorialTile
import com.mitefen.android.spotlight.model.api.GenericTile
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.spotlight.model.api.VideoHomeTile
import com.mitefen.android.spotlight.model.api.VideoTile
import com.mitefen.android.spotlight.view.SpotlightViewFragment
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.intent.IntentActivity
import com.mitefen.android.util.intent.IntentParser
import com.mitefen.android.util.list.EndlessScrollListener
import com.mitefen.android.util.list.OnRefreshListener
import com.mitefen.android.util.list.Section
import com.mitefen.android.util.list.isNullOrEmpty
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.ui.ViewStubLazyImpl
import com.mitefen.android.util.ui.clearErrorOnTextChange
import com.mitefen.android.util.ui.conceal
import com.mitefen.android.util.ui.disableErrorOnTextChange
import com.mitefen.android.util.ui.fadeIn
import com.mitefen.android.util.ui.fadeOut
import com.mitefen.android.util.ui.findFragmentByTag
import com.mitefen.android.util.ui.findFragmentOrAddNowWithStateLoss
import com.mitefen.android.util.ui.getBoolean
import com.mitefen.android.util.ui.getQuantityString
import com.mitefen.android.util.ui.hideKeyboard
import com.mitefen.android.util.ui.isTablet
import com.mitefen.android.util.ui.performActionOnFragment
import com.mitefen.android.util.ui.removeFragmentIfExists
import com.mitefen.android.util.ui.reveal
import com.mitefen.android.util.ui.setBehavior
import com.mitefen.android.util.ui.setGone
import com.mitefen.android.util.ui.setVisible
import com.mitefen.android.util.ui.showKeyboard
import com.mitefen.android.util.ui.showSnackbar
import com.mitefen.android.videos.model.VideosModelFragment
import com.mitefen.android.videos.view.VideosViewFragment
import com.mitefen.android.widgets.CheckableFloatingActionButton
import com.mitefen.android.widgets.ClearableDelayedMultiAutoCompleteTextView
import com.mitefen.android.widgets.ClearableEditText
import com.mitefen.android.widgets.KeyboardUtil
import com.mitefen.android.widgets.LabeledFloatingActionButton
import com.mitefen.android.widgets.ScrollingCalendarBehavior
import com.mitefen.android.widgets.SpaceTokenizer
import com.mitefen.android.widgets.TaggedFragmentStatePagerAdapter
import com.google.android.gms.tasks.Task
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

import icepick.State

import java.util.Date

import kotlinx.android.synthetic.main.activity_main.*

import org.joda.time.LocalDate

import timber.log.Timber

/**
 * Every interface in this list is implemented below; most implementations hold no logic of their
 * own and only forward their arguments to a fragment found by tag or to mealPlanController, so the
 * tags used here must match those returned by MiteFenHomeAdapter.getTag and the model tags its
 * getItem registers.
 */
@Suppress("TooManyFunctions")
class HomescreenActivity : BaseAdsActivity(),
    SpotlightViewFragment.OnTileClickedListener,
    SpotlightModelFragment.SpotlightModelListener,
    SpotlightViewFragment.Listener,
    BaseDialogFragment.DialogFragmentListener,
    BaseDialogFragment.DialogFragmentDismissListener,
    MyFoldersModelFragment.FoldersModelListener,
    BrowseFoldersViewFragment.BrowseFoldersViewListener,
    BrowseFoldersAdapter.OnFolderListItemClickedListener,
    EditableBrowseFoldersAdapter.OnFolderListItemEditedListener,
    RecipesDatabaseModelFragment.MyRecipesDatabaseModelListener,
    InboxNotificationsAdapter.OnNotificationClickedListener,
    InboxViewFragment.InboxViewListener,
    SocialModelFragment.SocialModelListener,
    RecipeReviewQuickReplyRecyclerViewDialogFragment.RecipeReviewQuickReplyListener,
    GroceryListModelFragment.GroceryListModelListener,
    GroceryListItemAdapter.OnGroceryListItemClickedListener,
    GroceryListViewFragment.GroceryListViewListener,
    GroceryListEditDialogFragment.OnGroceryListItemEditListener,
    MealPlannerAdapter.OnMealPlannerItemClickedListener,
    MealPlannerViewFragment.MealPlannerViewListener,
    MealPlannerEditDialogFragment.MealPlannerEditListener,
    MealPlannerModelFragment.MealPlannerModelListener,
    MealPlannerAddDialogFragment.MealPlannerAddListener,
    OnRefreshListener, EndlessScrollListener.OnStartReachedListener,
    EndlessScrollListener.OnEndReachedListener,
    RecyclerViewFragmentListener,
    MiteFenAccountUtils.AuthorizationListener,
    AppBarLayout.OnOffsetChangedListener,
    ViewPager.OnPageChangeListener,
    BasePhotoUploadFragment.Listener,
    MyProfileDetailViewFragment.Listener,
    VideosModelFragment.VideosModelListener,
    EditorialsModelFragment.EditorialsModelListener {

    // Resolved lazily on first access, so it only works once setContentView in onCreate has run;
    // it overrides the base class's rootView and is also the container the phone layouts add
    // full-screen fragments to.
    override val rootView: View by lazy { findViewById<View>(R.id.rootView) }

    // Overrides the base class flag so the update-availability check runs when this activity
    // starts.
    override val checkUpdateAvailabilityOnStart: Boolean = true

    // Saved and restored with the instance state through icepick's @State; because setToolbarMode
    // returns early for an unchanged value, the restored mode is not applied again by a later call
    // with the same mode.
    @State
    private var toolbarMode: Int = TOOLBAR_MODE_DEFAULT

    companion object {
        /**
         * The four mode values only need to differ from each other; they are compared with == in
         * setToolbarMode, onBackPressed and onDuplicateFolderName and are never used as ids or
         * resources.
         */
        private const val TOOLBAR_MODE_DEFAULT = 1000
        private const val TOOLBAR_MODE_ADD_GROCERY_LIST = 1001
        private const val TOOLBAR_MODE_ADD_FOLDER = 1002
        private const val TOOLBAR_MODE_EDIT_FOLDERS = 1003

        /**
         * Lives in the companion, so it is shared by every instance of this activity and outlasts
         * activity recreation within the same process; onPageSelected reads it as the previous
         * page before overwriting it, and setEditorialsCategory reads it to decide whether to
         * switch pages.
         */
        @JvmField
        var CURRENT_FRAGMENT_INDEX = 0
    }

    // Switches the transient toolbar state; each branch shows the views for its mode, and
    // TOOLBAR_MODE_DEFAULT tears down all of them through exitActionMode.
    fun setToolbarMode(toolbarMode: Int) {
        // A repeated request for the current mode is ignored, so calling this on every idle swipe
        // or back press costs nothing when already in that mode.
        if (this.toolbarMode == toolbarMode) {
            return
        }

        this.toolbarMode = toolbarMode

        when (toolbarMode) {
            // Revealing addFolderToolbar and fading in scrimView goes through their lazy
            // delegates, which creates and configures them, so the edit text looked up by id below
            // already exists; the app bar is expanded so the toolbar is fully visible.
            TOOLBAR_MODE_ADD_FOLDER -> {
                fab.hide()
                appBarLayout.setExpanded(true)
                addFolderToolbar.reveal()
                scrimView.fadeIn()
                // The previous folder name is cleared and the field is focused with the keyboard
                // shown, so typing can start at once.
                findViewById<ClearableEditText>(R.id.addFolderNameEditText)?.apply {
                    text?.clear()
                    isFocusable = true
                    requestFocus()
                    showKeyboard()
                }
            }
            // No view changes for this mode: EditFoldersActivity is started, and its result comes
            // back to onActivityResult under the same request code, which calls onEditModeExited
            // and so returns to the default mode; until then toolbarMode stays EDIT_FOLDERS, which
            // onDuplicateFolderName reads.
            TOOLBAR_MODE_EDIT_FOLDERS -> startActivityForResult(
                Intent(this, EditFoldersActivity::class.java),
                resources.getInteger(R.integer.edit_folders)
            )
            // The app bar is collapsed without animation, so appBarIsExpanded becomes false and
            // IME_ACTION_NEXT in the ingredient field adds the item directly (see the toolbar
            // delegate); tapping the arrow expands the bar and changes that behaviour.
            TOOLBAR_MODE_ADD_GROCERY_LIST -> {
                fab.hide()
                addToGLToolbar.reveal()
                groceryListAddExpansion.setVisible()
                appBarLayout.setExpanded(false, false)

                // ScrollingCalendarBehavior, which page 6 also uses, is attached for this mode;
                // the default branch below removes it again on every page except 6.
                collapsingToolbarLayout.setBehavior(ScrollingCalendarBehavior(this, null))

                groceryListIngredientAutocomplete.apply {
                    isFocusable = true
                    requestFocus()
                    showKeyboard()
                }
            }
            // Leaving any mode: exitActionMode conceals whatever was inflated, the collapsing
            // behaviour is restored for the current page, and any ingredient text still pending is
            // dropped.
            TOOLBAR_MODE_DEFAULT -> {
                exitActionMode()
                if (viewpager.currentItem == 6) {
                    collapsingToolbarLayout.setBehavior(ScrollingCalendarBehavior(this, null))
                } else {
                    collapsingToolbarLayout.setBehavior(null)
                }
                // The isInitialized check avoids creating the grocery toolbar just to clear text
                // in it.
                if (groceryListAddToolbarDelegate.isInitialized()) {
                    groceryListIngredientAutocomplete.text.clear()
                }
            }
        }
    }

    // Every use below finishes it with a safe call, so a null value makes those calls do nothing.
    private var actionMode: ActionMode? = null
    // Each block is guarded by isInitialized, so views that were never created are not built just
    // to be hidden; it ends by collapsing the expandable fab and rebinding the main fab for the
    // current page, because the add modes hid it.
    fun exitActionMode() {

        if (addFolderToolbarViewDelegate.isInitialized()) {
            addFolderToolbar.conceal()
            addFolderNameEditText.hideKeyboard()
            addFolderTextInputLayout.isErrorEnabled = false
        }
        if (groceryListAddToolbarDelegate.isInitialized()) {
            addToGLToolbar.conceal()
            groceryListIngredientAutocomplete?.let {
                it.hideKeyboard()
            }
        }
        if (groceryListAddExpansionViewDelegate.isInitialized()) {
            groceryListAddExpansion.conceal()
            groceryListAddItemTextInputLayout?.isErrorEnabled = false
        }

        if (scrimDelegate.isInitialized()) {
            scrim.fadeOut()
        }

        // setupFab resets the main fab's listeners and checkable state before binding the current
        // page's actions.
        expandableFabLayout.setExpanded(false)
        setupFab(viewpager.currentItem)
    }

    // Unlike exitActionMode, this hides instantly with setGone and also detaches the toolbar's
    // behaviour; setToolbarForTab calls it when moving to any page other than the grocery add
    // flow.
    fun hideGroceryListToolbar() {
        if (groceryListAddToolbarDelegate.isInitialized()) {
            addToGLToolbar.setGone()
            addToGLToolbar.setBehavior(null)
        }
        if (groceryListAddExpansionViewDelegate.isInitialized()) {
            groceryListAddExpansion.setGone()
        }
    }

    // Hides the meal-planner calendar and toolbar on pages other than 6, touching only views
    // already created through their delegates.
    fun hideMealPlanToolbar() {
        if (mealPlanCalendarDelegate.isInitialized()) {
            mealPlanCalendar.setGone()
        }
        if (mealPlanToolbarDelegate.isInitialized()) {
            mealPlannerToolbar.setGone()
        }
    }

    // Set from the InitTabIndex extra on first creation and rewritten on every onPageSelected, so
    // after a restore onCreate moves the pager back to the page the user last had selected.
    @State
    private var initTabIndex: Int = 0

    // Consumed when MiteFenHomeAdapter builds page 3, where it becomes both the short URL and the
    // title of the initial editorial category.
    @State
    private var editorialsCategory: String? = null
    // Created in initRating; showRateApp does nothing while it is null.
    private var reviewManager: ReviewManager? = null
    // Changes only at the two extremes of the app bar's offset in onOffsetChanged; the IME handler
    // of the grocery field, handleSelectorArrowState and onAuthorized all branch on it.
    internal var appBarIsExpanded = false
    // Assigned in setupTabs and handed to tab 4 as its custom view;
    // onUnseenNotificationCountUpdated writes the badge into it, so it must be set before the
    // inbox badge loader delivers data.
    private lateinit var inboxTabView: View

    // Built lazily so the same listener instance is reused each time setupFab rebuilds the
    // secondary buttons; after starting the clipper it unchecks the main fab.
    val clipRecipeOnClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            val intent = Intent(this, RecipeClipperActivity::class.java)
            startActivity(intent)
            fab.isChecked = false
        }
    }

    // Same pattern as the clipper listener, starting RecipeScanActivity instead.
    val scanRecipeOnClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            val intent = Intent(this, RecipeScanActivity::class.java)
            startActivity(intent)
            fab.isChecked = false
        }
    }

    // Does not open the add-folder toolbar itself; authorizeFeatureAccess answers through
    // onAuthorized, onAccountRequired or onProRequired with "add_folder_requirement", and only
    // onAuthorized or a later successful upgrade result switches to TOOLBAR_MODE_ADD_FOLDER.
    val addFolderOnClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            Injection.provideRemoteConfigRepository().authorizeFeatureAccess(
                "add_folder_requirement",
                this
            )
            fab.isChecked = false
        }
    }

    // Gated the same way under "type_in_recipe_requirement"; success ends in
    // startTypeItInActivity.
    val typeItInOnClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            Injection.provideRemoteConfigRepository().authorizeFeatureAccess(
                "type_in_recipe_requirement",
                this
            )
            fab.isChecked = false
        }
    }

    // Gated under "add_to_meal_planner_requirement"; success ends in
    // mealPlanController.startAddToMealPlan.
    val addToMealPlanOnClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            Injection.provideRemoteConfigRepository().authorizeFeatureAccess(
                "add_to_meal_planner_requirement",
                this
            )
            fab.isChecked = false
        }
    }

    // Not gated: the controller is asked directly to add the plan to the grocery list.
    val addMealPlanToGroceryListOnClickListener: View.OnClickListener by lazy {
        View.OnClickListener {
            mealPlanController.onAddToGroceryListClicked()
            fab.isChecked = false
        }
    }

    // Created on first use with this activity; page 6 of the adapter stores its view fragment into
    // it, and all meal-planner callbacks below are forwarded to it.
    val mealPlanController: MealPlanController by lazy { MealPlanController(this) }

    // Current angle of whichever selector arrow was last rotated; the grocery and date arrows
    // share this one value, see handleSelectorArrowState.
    private var expandSelectorCurrentRotation = 360f

    // Starts with an empty list and is attached to the ingredient field when the grocery add
    // toolbar is set up.
    val miteFenAutocompleteAdapter by lazy { GroceryListAutocompleteAdapter(this, ArrayList()) }

    // Registered in onCreate for four actions and unregistered in onDestroy; three actions are
    // forwarded to the My Recipes view fragment and every other action is treated as an editorial
    // category selection.
    private val messageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {

            if (intent.action.equals("AllRecipesCountAction")) {
                this@HomescreenActivity.performActionOnFragment(SetRecipesCountAction(intent), "MyRecipesViewFragmentTag")
            } else if (intent.action.equals("UpdateProgress")) {
                this@HomescreenActivity.performActionOnFragment(
                    { fragment: BrowseFoldersViewFragment -> fragment.updateProgress() },
                    "MyRecipesViewFragmentTag"
                )
            } else if (intent.action.equals("UpdateFolderName")) {
                this@HomescreenActivity.performActionOnFragment(UpdateTextAction(intent), "MyRecipesViewFragmentTag")
            } else {
                // Only "article-category-selection" reaches this branch among the registered
                // actions; the three string extras may be absent, leaving the category's fields
                // null, and setEditorialsCategory then switches to page 3 and pushes the category
                // to both editorials fragments.
                val categoryId = intent.getStringExtra("categoryId")
                val categoryName = intent.getStringExtra("categoryName")
                val categoryType = intent.getStringExtra("categoryType")
                val category = EditorialCategory()
                category.id = categoryId
                category.title = categoryName
                category.categoryType = categoryType

                setEditorialsCategory(category)
            }
        }
    }

    // Builds the pager and tabs, applies the starting page, reattaches presenters to fragments the
    // fragment manager restored, and registers the broadcast receiver.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.MiteFenTheme)
        setContentView(R.layout.activity_main)

        // Initialize Google Play review api when activity is created
        initRating()
        // When the base class sets skipAddingFragments, setup stops here: no tabs, pager
        // listeners, presenters or receiver are created.
        if (skipAddingFragments) {
            return
        }

        initVeldaRix("VELDARIX_ZONE_ID", false, "HOME - ON CREATE")

        // Set up the ViewPager with the sections adapter
        setupTabs()

        // Page and offset listeners are added after setupTabs has attached the adapter.
        viewpager.addOnPageChangeListener(this)

        appBarLayout.addOnOffsetChangedListener(this)

        // Only on first creation are the starting tab and editorial category read from the intent;
        // on a restore the @State values saved by icepick are used.
        if (savedInstanceState == null) {
            initTabIndex = intent.getIntExtra("InitTabIndex", 0)
            editorialsCategory = intent.getStringExtra("editorialsCategory")
            setToolbarMode(TOOLBAR_MODE_DEFAULT)
        }
        // Assigning currentItem fires onPageSelected only when the page actually changes, so it is
        // skipped when already in place.
        if (viewpager.currentItem != initTabIndex) {
            viewpager.currentItem = initTabIndex
        }
        // Applied explicitly because onPageSelected does not run when the pager already shows
        // initTabIndex, for example page 0 on a fresh start.
        setToolbarForTab()
        setupFab(initTabIndex)

        // Any fragment still tagged "CameraView" is removed with commitAllowingStateLoss, so no
        // restored camera fragment remains on screen.
        performActionOnFragment(
            { fragment: Fragment ->
                fragment.parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            },
            "CameraView"
        )
        // Reconnect presenters to fragments restored by the fragment manager
        performActionOnFragment(
            { fragment: MyProfileDetailViewFragment ->
                MyProfileDetailPresenter(
                    MyProfileLoader(this),
                    Injection.provideMyProfileRepository(),
                    MyHouseholdLoader(this),
                    Injection.provideMyHouseholdRepository(),
                    PreferenceOptionsLoader(this),
                    Injection.provideRemoteConfigRepository(),
                    supportLoaderManager,
                    fragment
                )
            },
            "MyProfileDetailViewFragmentTag"
        )
        // Page 4's InboxViewFragment, restored under "ActivityViewFragmentTag", gets a new summary
        // presenter the same way MiteFenHomeAdapter.getItem wires one when it creates that page.
        performActionOnFragment(
            { fragment: InboxViewFragment ->
                MyProfileSummaryPresenter(
                    MyProfileLoader(this),
                    Injection.provideMyProfileRepository(),
                    Injection.provideRemoteConfigRepository(),
                    supportLoaderManager,
                    fragment
                )
            },
            "ActivityViewFragmentTag"
        )

        // Both toolbars start without a title.
        collapsingToolbarLayout.title = ""
        scrollingToolbar.title = ""
        // The filter covers the category-selection action plus the three My Recipes actions that
        // messageReceiver distinguishes.
        val filter = IntentFilter("article-category-selection")
        filter.addAction("AllRecipesCountAction")
        filter.addAction("UpdateProgress")
        filter.addAction("UpdateFolderName")
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering these actions to the receiver.
        ContextCompat.registerReceiver(this, messageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    // Called from onCreate before the skipAddingFragments check, so showRateApp has a manager even
    // on the early-return path.
    fun initRating() {
        reviewManager = ReviewManagerFactory.create(this)
    }

    // Asks Play for a review flow; if the request succeeds the flow is launched, otherwise the
    // fallback dialog offers the store page instead. With no manager the whole method is a no-op.
    fun showRateApp() {
        val task: Task<ReviewInfo>? = reviewManager?.requestReviewFlow()

        task?.addOnCompleteListener { request: Task<ReviewInfo> ->
            if (request.isSuccessful) {
                val reviewInfo = request.result
                val flow = this@HomescreenActivity.reviewManager?.launchReviewFlow(this@HomescreenActivity, reviewInfo)
                flow?.addOnCompleteListener {
                    Timber.e("App flow continues")
                }
            } else {
                showRateAppFallbackDialog()
            }
        }
    }

    // Shown only when the review request fails; the positive button opens the store listing and
    // the negative one just dismisses.
    fun showRateAppFallbackDialog() {
        MaterialAlertDialogBuilder(ContextThemeWrapper(this, R.style.MaterialAlertDialogTheme))
            .setTitle(R.string.rate_app_title)
            .setMessage(R.string.rate_app_message)
            .setPositiveButton(R.string.rate_btn_pos) { _, _ ->
                openInPlayStore()
            }
            .setNegativeButton(R.string.rate_btn_neg) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    // The market: URI is tried first; if starting it throws, for example because no installed app
    // handles that scheme, the same listing is opened as a web URL instead.
    fun openInPlayStore() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.mitefen.android")
                )
            )
        } catch (e: Exception) {
            val url = "https://play.google.com/store/apps/details?id=com.mitefen.android"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    // The publisher view is stopped and started together with the activity.
    override fun onStop() {
        super.onStop()
        publisherVeldaRixView.onStop()
    }

    // Page 0 never shows it, matching the page-0 branch of onPageSelected, because the start hook
    // may run with that page already selected.
    override fun onStart() {
        super.onStart()
        publisherVeldaRixView.onStart()

        if (viewpager.currentItem == 0) {
            hideVeldaRix()
        }
    }

    // Pro users always get hideVeldaRix; everyone else gets showVeldaRix.
    fun decideForVeldaRix() {
        if (MiteFenAccountUtils.isProUser()) {
            hideVeldaRix()
        } else {
            showVeldaRix()
        }
    }

    // Runs when the pager settles on a new page: it tracks the screen, sets per-page display
    // state, and resumes and pauses the tab fragments that implement TabFragmentLifecycle.
    override fun onPageSelected(i: Int) {
        expandableFabLayout.setExpanded(false)
        fab.hide()
        // The screen is kept on only while the grocery list page is shown; any other page turns it
        // off again.
        viewpager.keepScreenOn = (i == 5)

        // Page 0 always hides, the others decide by pro status; pages 0, 2 and 3 also invalidate
        // the display ad unit at once.
        when (i) {
            0 -> {
                Analytics.trackScreen("Get Ideas")
                invalidateDisplayAdUnit(0L)
                hideVeldaRix()
            }
            1 -> {
                Analytics.trackScreen("My Recipes")
                decideForVeldaRix()
            }
            2 -> {
                Analytics.trackScreen("Videos")
                invalidateDisplayAdUnit(0L)
                decideForVeldaRix()
            }
            3 -> {
                Analytics.trackScreen("Editorials")
                invalidateDisplayAdUnit(0L)
                decideForVeldaRix()
            }
            4 -> {
                Analytics.trackScreen("Activity")
                decideForVeldaRix()
            }
            5 -> {
                Analytics.trackScreen("Grocery List")
                decideForVeldaRix()
            }
            6 -> {
                Analytics.trackScreen("Menu Planner")
                decideForVeldaRix()
            }
        }

        // The lifecycle steps below need MiteFenHomeAdapter's tags, so any other adapter ends the
        // method here.
        val adapter: PagerAdapter? = viewpager.adapter
        if (adapter !is MiteFenHomeAdapter) return

        // The newly selected page's fragment is resumed first, found through the adapter's tag for
        // its position.
        if (adapter.hasTabFragmentLifecycle(i)) {

            val fragment = supportFragmentManager.findFragmentByTag(adapter.getTag(i))
            if (fragment is TabFragmentLifecycle) {
                fragment.onResumeTabFragment()
            }
        }

        // Then the fragment of the previously recorded page is paused; only pages 0, 2 and 3 are
        // checked, per hasTabFragmentLifecycle.
        if (adapter.hasTabFragmentLifecycle(CURRENT_FRAGMENT_INDEX)) {

            val fragmentToPause = supportFragmentManager.findFragmentByTag(adapter.getTag(CURRENT_FRAGMENT_INDEX))
            if (fragmentToPause is TabFragmentLifecycle) {
                fragmentToPause.onPauseTabFragment()
            }
        }

        // Recording the page last keeps CURRENT_FRAGMENT_INDEX pointing at the previous page
        // during the pause step above.
        CURRENT_FRAGMENT_INDEX = i
        initTabIndex = i
    }

    override fun onPageScrolled(i: Int, v: Float, i1: Int) {
    }

    // Reapplies page-dependent UI only when scrolling stops, and clears transient UI as soon as a
    // drag begins.
    override fun onPageScrollStateChanged(i: Int) {
        if (i == ViewPager.SCROLL_STATE_IDLE) {
            // On idle the ad unit is refreshed after 1000 ms, any toolbar mode is cancelled, the
            // action bar is reinstalled because getToolbar differs on page 6, and menu, toolbar
            // and fab are rebuilt for the current page.
            invalidateDisplayAdUnit(1000L)
            setToolbarMode(TOOLBAR_MODE_DEFAULT)
            setSupportActionBar(getToolbar())
            invalidateOptionsMenu()
            setToolbarForTab()
            setupFab(viewpager.currentItem)
        } else if (i == ViewPager.SCROLL_STATE_DRAGGING) {
            // close action mode
            actionMode?.finish()
            // During a drag the expandable fab is collapsed and the main fab hidden; the idle
            // branch restores them through setupFab.
            expandableFabLayout.setExpanded(false)
            fab.hide()
        } else if (i == ViewPager.SCROLL_STATE_SETTLING && viewpager.currentItem == 4) {
            expandableFabLayout.setExpanded(false)
            fab.setGone()
        }
    }

    // Starts offline downloads, binds the inbox badge loader, rebinds toolbar and fab, then
    // handles push registration, the open counter and the rating check.
    override fun onResume() {
        MiteFenApplication.startOfflineDataDownload()

        // Loader id 122 is bound to InboxBadgeLoader; initLoader reuses an existing loader with
        // that id, so repeated resumes keep one loader and only replace its callbacks.
        supportLoaderManager.initLoader(
            122, null,
            object : LoaderManager.LoaderCallbacks<Catchable<Int, LoaderError>> {
                override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Catchable<Int, LoaderError>> {
                    return InboxBadgeLoader(this@HomescreenActivity)
                }

                // Reading value inside the try lets a LoaderError carried by the result surface as
                // a snackbar; a null value counts as 0, which hides the badge.
                override fun onLoadFinished(loader: Loader<Catchable<Int, LoaderError>>, data: Catchable<Int, LoaderError>) {
                    try {
                        onUnseenNotificationCountUpdated(data.value ?: 0)
                    } catch (e: LoaderError) {
                        mainContent.showSnackbar(e.message)
                    }
                }

                // A reset loader clears the badge.
                override fun onLoaderReset(loader: Loader<Catchable<Int, LoaderError>>) {
                    onUnseenNotificationCountUpdated(0)
                }
            }
        )

        // The action bar is reinstalled and the fab listeners rebound before super.onResume.
        setSupportActionBar(getToolbar())
        // need to make sure to reset the attached click listeners for the fab again
        setupFab(viewpager.currentItem)
        super.onResume()
        registerForPushNotifications()

        // The opened-times preference is updated before checkIfShowRating reads it.
        PushNotificationsUtils().sendTokenToServer(true)
        Preferences.setAppOpenedTimes()
        checkIfShowRating()
    }

    // Prompts on every fifth recorded open: a count of 5 or 10 calls showRateApp, 7 does not, and
    // 0 never does because of the > 0 test.
    fun checkIfShowRating() {
        val appOpenedTimes = Preferences.appOpenedTimes
        // Show rating dialog on every 5th app open
        if (appOpenedTimes > 0 && appOpenedTimes % 5 == 0) {
            showRateApp()
        }
    }

    // Guarded by a process-wide flag, so registration starts at most once per process and only
    // when the Play Services check passes; the flag stays false otherwise, and the next resume
    // tries again.
    fun registerForPushNotifications() {
        if (!MiteFenApplication.hasRegisteredPushNotifications &&
            NetworkUtils.checkPlayServices(this, true)
        ) {
            PushNotificationRegistrationJobIntentService.startServiceForRegisterDevice()
            MiteFenApplication.hasRegisteredPushNotifications = true
        }
    }

    // Offset 0 means fully expanded and an offset whose absolute value reaches totalScrollRange
    // means fully collapsed; with a range of 300, an offset of -150 changes nothing, so the state
    // flips only at the two ends.
    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        if (i == 0) {
            if (!appBarIsExpanded) {
                appBarIsExpanded = true
                onAppBarExpansionStateChanged()
            }
        } else if (Math.abs(i) >= appBarLayout.totalScrollRange) {
            if (appBarIsExpanded) {
                appBarIsExpanded = false
                onAppBarExpansionStateChanged()
            }
        }
    }

    // Rotates the selector arrow of the current page; page 6 also moves the calendar to the
    // controller's selected date when the bar opens.
    fun onAppBarExpansionStateChanged() {
        when (viewpager.currentItem) {
            // Once the stub has been inflated its id no longer resolves, so a null lookup means
            // the grocery toolbar and its arrow exist.
            5 -> if (findViewById<View>(R.id.groceryListAddToolbarViewStub) == null) {
                handleSelectorArrowState(expandGroceryListAddItemArrow)
            }
            6 -> {
                // Dates are compared as epoch milliseconds; the calendar is moved only when
                // expanding and only when it shows a different instant than the controller's
                // selected date.
                if (appBarIsExpanded && mealPlanCalendar.currentDate.time != mealPlanController.getSelectedDate().toDate().time) {
                    mealPlanCalendar.setCurrentDate(mealPlanController.getSelectedDate().toDate())
                }
                handleSelectorArrowState(dateSelectorArrow)
            }
        }
    }

    // Reading this getter creates the toolbar through its delegate if needed; getToolbar and
    // setToolbarForTab use it on page 6.
    val mealPlannerToolbar: Toolbar
        get() = mealPlanToolbarDelegate.value
    // The first lambda finds the stub, the second configures the result once: it starts gone until
    // setToolbarForTab shows it, its header shows selectedDate as month and year, and the date
    // selector toggles the app bar.
    private val mealPlanToolbarDelegate = ViewStubLazyImpl<Toolbar>(
        { findViewById(R.id.mealPlanToolbarViewStub) },
        { toolbar ->
            toolbar.setGone()
            calendarDateHeader.text = selectedDate.toString("MMM YYYY")
            dateSelector.setOnClickListener {
                appBarLayout.setExpanded(!appBarIsExpanded, true)
            }
        }
    )

    // Evaluated once from the launching intent: a missing MealPlanSelectedDate extra gives -1 and
    // so today, while any value of 0 or more is taken as epoch milliseconds. Later intents do not
    // change it; onNewIntent passes new dates to the controller instead.
    val selectedDate: LocalDate by lazy {
        var date = LocalDate.now()
        val intent = intent
        if (intent != null) {
            val selectedTime = intent.getLongExtra(
                "MealPlanSelectedDate",
                -1L
            )
            if (selectedTime >= 0) {
                date = LocalDate(selectedTime)
            }
        }
        date
    }

    val mealPlanCalendar: CompactCalendarView
        get() = mealPlanCalendarDelegate.value
    // The calendar starts gone, draws a days header, forwards day taps to the controller and month
    // scrolls to onMonthChanged, and opens on selectedDate.
    private val mealPlanCalendarDelegate = ViewStubLazyImpl<CompactCalendarView>(
        { findViewById(R.id.mealPlanCalendarViewStub) },
        { calendarView ->
            calendarView.setGone()
            calendarView.setShouldDrawDaysHeader(true)
            calendarView.setListener(object : CompactCalendarView.CompactCalendarViewListener {
                override fun onDayClick(dateClicked: Date) {
                    mealPlanController.onDateSelected(LocalDate(dateClicked))
                }

                override fun onMonthScroll(firstDayOfNewMonth: Date) {
                    onMonthChanged(LocalDate(firstDayOfNewMonth))
                }
            })
            calendarView.setCurrentDate(selectedDate.toDate())
        }
    )

    val addToGLToolbar: Toolbar
        get() = groceryListAddToolbarDelegate.value
    // Configures the grocery add toolbar the first time it is reached: the expand arrow, the
    // ingredient field with suggestions and IME handling, and a navigation button that adds and
    // then leaves the mode.
    private val groceryListAddToolbarDelegate = ViewStubLazyImpl<Toolbar>(
        { findViewById(R.id.groceryListAddToolbarViewStub) },
        { toolbar ->
            toolbar.setGone()
            // Tapping the arrow only toggles the app bar; the arrow itself turns when
            // onOffsetChanged reports a new end state.
            expandGroceryListAddItemArrow.setOnClickListener {
                appBarLayout.setExpanded(!appBarIsExpanded, true)
            }

            groceryListIngredientAutocomplete.apply {
                setClearIcon(ContextCompat.getDrawable(context, R.drawable.ic_close_white_24dp))
                // With the bar collapsed, IME_ACTION_NEXT adds the item and consumes the event;
                // with it expanded, the suggestion list is closed and false is returned so the
                // keyboard moves on to the next field.
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (!appBarIsExpanded) {
                            addItemToGroceryList()
                            return@setOnEditorActionListener true
                        } else {
                            dismissDropDown()
                        }
                    }
                    false
                }
                // A threshold of 1 starts suggestions after the first typed character.
                threshold = 1
                setTokenizer(SpaceTokenizer())
                hint = getString(R.string.add_to_grocery_list_hint)
                clearErrorOnTextChange()
                // A picked suggestion is handed to GroceryListItemAdder on the grocery model
                // fragment and the field is emptied for the next entry.
                onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
                    miteFenAutocompleteAdapter.getItem(i)?.let { suggestion ->
                        performActionOnFragment(
                            { fragment: GroceryListModelFragment ->
                                GroceryListItemAdder(this@HomescreenActivity, suggestion)(fragment)
                                groceryListIngredientAutocomplete?.setText(null)
                            },
                            "GroceryListModel"
                        )
                    }
                }
            }

            // The navigation icon submits the current text and then returns to the default mode.
            toolbar.setNavigationOnClickListener {
                addItemToGroceryList()
                setToolbarMode(TOOLBAR_MODE_DEFAULT)
            }

            // The adapter is attached last, after the field's listeners and tokenizer are set.
            groceryListIngredientAutocomplete.setAdapter(miteFenAutocompleteAdapter)
        }
    )

    val groceryListAddExpansion: View
        get() = groceryListAddExpansionViewDelegate.value
    // Configures the detail panel of the grocery add flow: the department field submits on go,
    // send or done, and the add button submits too; the handler returns false so normal IME
    // handling continues.
    private val groceryListAddExpansionViewDelegate = ViewStubLazyImpl<View>(
        { findViewById(R.id.groceryListAddExpansionViewStub) },
        { view ->
            view.setGone()

            groceryListAddItemTextInputLayout.disableErrorOnTextChange()

            groceryListItemDepartment?.apply {
                setOnEditorActionListener { _, i, _ ->
                    if (i == EditorInfo.IME_ACTION_GO ||
                        i == EditorInfo.IME_ACTION_SEND ||
                        i == EditorInfo.IME_ACTION_DONE
                    ) {
                        addItemToGroceryList()
                    }
                    false
                }
            }

            addToGroceryListButton?.setOnClickListener {
                addItemToGroceryList()
            }
        }
    )

    val scrimView: View
        get() = scrimDelegate.value
    // The scrim starts gone and any tap on it cancels the current toolbar mode.
    private val scrimDelegate = ViewStubLazyImpl<View>(
        { findViewById(R.id.scrimStub) },
        { view ->
            view.setGone()
            view.setOnClickListener {
                setToolbarMode(TOOLBAR_MODE_DEFAULT)
            }
        }
    )

    val addFolderToolbar: Toolbar
        get() = addFolderToolbarViewDelegate.value
    // Configures the add-folder toolbar: its navigation icon cancels the mode, and the name field
    // submits on next, go, send or done.
    private val addFolderToolbarViewDelegate = ViewStubLazyImpl<Toolbar>(
        { findViewById(R.id.addFolderToolbarViewStub) },
        { toolbar ->
            toolbar.setGone()

            textEntryToolbar.setNavigationOnClickListener {
                setToolbarMode(TOOLBAR_MODE_DEFAULT)
            }

            addFolderNameEditText.apply {
                setClearIcon(ContextCompat.getDrawable(context, R.drawable.ic_close_white_24dp))
                clearErrorOnTextChange()
                // Submitting calls addFolder on the My Recipes model and hides the keyboard; a
                // rejected name comes back through onFolderNameError or onDuplicateFolderName, and
                // the mode is not changed here.
                setOnEditorActionListener { textView, actionId, _ ->

                    if (actionId == EditorInfo.IME_ACTION_NEXT ||
                        actionId == EditorInfo.IME_ACTION_GO ||
                        actionId == EditorInfo.IME_ACTION_SEND ||
                        actionId == EditorInfo.IME_ACTION_DONE
                    ) {
                        performActionOnFragment(
                            { fragment: MyFoldersModelFragment ->
                                fragment.addFolder(textView.text.toString())
                                textView.hideKeyboard()
                            },
                            "MyRecipesModel"
                        )
                    }
                    false
                }
                hint = getString(R.string.add_folder_hint)
            }

            addFolderTextInputLayout.disableErrorOnTextChange()
        }
    )

    // Pages 4 and 5 get an instantly expanded app bar, page 6 gets the meal-planner toolbar and
    // calendar with the scrolling calendar behaviour and an instantly collapsed bar, and every
    // other page only has the extra toolbars hidden and its expansion left as it was.
    fun setToolbarForTab() {
        when (viewpager.currentItem) {
            4, 5 -> {
                hideMealPlanToolbar()
                hideGroceryListToolbar()
                collapsingToolbarLayout.setBehavior(null)
                appBarLayout.setExpanded(true, false)
            }
            6 -> {
                // Reading these getters creates the calendar and toolbar the first time page 6 is
                // shown.
                mealPlanCalendar.setVisible()
                mealPlannerToolbar.setVisible()
                collapsingToolbarLayout.setBehavior(ScrollingCalendarBehavior(this, null))
                hideGroceryListToolbar()
                appBarLayout.setExpanded(false, false)
            }
            else -> {
                hideMealPlanToolbar()
                hideGroceryListToolbar()
                collapsingToolbarLayout.setBehavior(null)
            }
        }
    }

    // Turns the arrow 180 degrees forward when the bar has just expanded and backward when it
    // collapsed; starting from 360, an expand animates 360 to 540 and stores 180, and the next
    // collapse animates 180 to 0.
    fun handleSelectorArrowState(arrow: ImageView) {
        val newRotation = expandSelectorCurrentRotation + if (appBarIsExpanded)
            180f
        else
            -180f

        val rotate: RotateAnimation = RotateAnimation(
            expandSelectorCurrentRotation,
            newRotation,
            Animation.RELATIVE_TO_SELF,
            .5f,
            Animation.RELATIVE_TO_SELF,
            .5f
        )

        rotate.interpolator = LinearInterpolator()
        // fillAfter with fill enabled keeps the arrow at its end angle after the 300 ms linear
        // turn.
        rotate.fillAfter = true
        rotate.setFillEnabled(true)
        rotate.duration = 300
        // Kotlin's % keeps the sign, so the stored angle stays strictly between -360 and 360;
        // collapsing from 0 stores -180.
        expandSelectorCurrentRotation = newRotation % 360

        arrow.startAnimation(rotate)
    }

    // Page 6 uses the meal-planner toolbar, which this call creates if needed; every other page
    // uses the scrolling toolbar.
    override fun getToolbar(): Toolbar {
        return when (viewpager.currentItem) {
            6 -> this.mealPlannerToolbar
            else -> scrollingToolbar
        }
    }

    // Handles a new intent for the running activity: apart from a plain launcher start, it moves
    // to the requested tab and passes any requested meal-plan date to the controller.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The stored intent is replaced so later reads, such as the SortOrder extra when the
        // adapter builds page 5, see the new extras.
        this.intent = intent

        // A MAIN intent carrying the LAUNCHER category returns early and keeps the current tab.
        val isLaunch = Intent.ACTION_MAIN == intent.action
        if (isLaunch) {
            // a plain launcher start keeps the current tab
            val categories = intent.categories
            if (categories?.contains(Intent.CATEGORY_LAUNCHER) == true) {
                return
            }
        }

        // A missing InitTabIndex extra gives 0, so every other intent without it moves the pager
        // to the first page.
        val tab = intent.getIntExtra("InitTabIndex", 0)
        if (viewpager.currentItem != tab) {
            viewpager.currentItem = tab
        }

        // Negative or missing dates (-1) are ignored.
        val selectedTime = intent.getLongExtra("MealPlanSelectedDate", -1)
        if (selectedTime >= 0) {
            mealPlanController.onDateSelected(LocalDate(selectedTime))
        }
    }

    // Called after a successful authentication result: IntentParser builds the target from the
    // returned intent, using "Android System" as the source when FROM_SOURCE is absent.
    fun routeToAppropriateActivity(intent: Intent) {
        val from = if (intent.hasExtra(IntentActivity.FROM_SOURCE)) {
            intent.getStringExtra(IntentActivity.FROM_SOURCE)
        } else {
            "Android System"
        }
        val intentToStart = IntentParser.getIntent(this, intent, from)
        // A null target leaves this activity running; otherwise the target replaces the whole
        // task, which is why this activity finishes right after starting it.
        if (intentToStart != null) {
            // Clear the activity stack
            intentToStart.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intentToStart)
            finish()
        }
    }

    // Routes results by request codes read from integer resources, so each branch compares against
    // the value the matching onAccountRequired, onProRequired or startActivityForResult call used.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful authentication with data routes onward, success without data does nothing,
        // and any other result finishes the home activity.
        if (requestCode == resources.getInteger(R.integer.authentication_required)) {
            if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    routeToAppropriateActivity(it)
                }
            } else { // if authentication fails, kill the home activity
                finish()
            }
        } else if (requestCode == resources.getInteger(R.integer.follow_user_upgrade_required)) {
            // FollowUser is the extra put by onFollowButtonClicked before the account prompt; a
            // missing user or a non-OK result leaves the follow undone.
            if (data == null) return
            val currentUser = data.getParcelableExtra<UserSnapshot>("FollowUser")
            if (currentUser != null && resultCode == Activity.RESULT_OK) {
                // follow the user that was clicked before the account prompt
                SocialFollowJobIntentService.startServiceToFollowUser(currentUser)
            }
        } else if (requestCode == resources.getInteger(R.integer.add_folder_upgrade_required)) {
            if (resultCode == Activity.RESULT_OK) {
                // if we were able to authorize the add folder action, show the add folder toolbar
                setToolbarMode(TOOLBAR_MODE_ADD_FOLDER)
            }
        } else if (requestCode == resources.getInteger(R.integer.view_custom_folder_upgrade_required)) {
            // ClickedFolder is the extra put by onFolderListItemClicked; the folder screen is
            // opened only when the upgrade succeeded and data came back.
            if (resultCode == Activity.RESULT_OK) {
                // if we were able to authorize the view custom folder action, start the activity
                if (data != null) {
                    val item = data.getParcelableExtra<Folder>("ClickedFolder")

                    startActivity(
                        Intent(this, FolderDetailActivity::class.java).apply {
                            putExtra(
                                FolderDetailActivity.FOLDER_KEY,
                                item
                            )
                        }
                    )
                }
            }
        } else if (requestCode == resources.getInteger(R.integer.type_it_in_upgrade_required)) {
            if (resultCode == Activity.RESULT_OK) {
                // if we were able to authorize the type in recipe, start the activity
                startTypeItInActivity()
            }
        } else if (requestCode == resources.getInteger(R.integer.add_to_meal_plan_upgrade_required)) {
            // The start date comes from the InitDateForMealPlanAdd extra that onAccountRequired or
            // onProRequired put on the request intent.
            if (resultCode == Activity.RESULT_OK) {
                // if we were able to authorize the "add recipe to meal planner", start the activity
                // as if "+" sign is clicked.
                mealPlanController.startAddToMealPlan(
                    null,
                    data?.getSerializableExtra("InitDateForMealPlanAdd") as LocalDate
                )
            }
        } else if (requestCode == resources.getInteger(R.integer.edit_folders)) {
            // Any result from EditFoldersActivity, including a cancel, ends edit mode.
            onEditModeExited()
        } else if (requestCode == 9000) {
            // For request code 9000 an OK result starts the device registration service.
            if (resultCode == Activity.RESULT_OK) {
                PushNotificationRegistrationJobIntentService.startServiceForRegisterDevice()
            }
        }
    }

    // Opens WebViewActivity on a fixed page with a localized title and its own analytics screen
    // name.
    fun startTypeItInActivity() {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.data = Uri.parse("http://recipes.example/recipe/post")
        intent.putExtra(
            "Title",
            getString(R.string.type_it_in)
        )
        intent.putExtra("AnalyticsScreenName", "Type In Recipe")
        startActivity(intent)
    }

    // Only pages 1, 4, 5 and 6 have a zone; each picks the tablet or phone zone id from the
    // application's isTablet boolean, and all other pages return 0.
    override val adZoneResId: Int get() {
        return when (viewpager.currentItem) {
            1, 4, 5 -> if (MiteFenApplication.INSTANCE.getBoolean(R.bool.isTablet)) R.string.veldarix_bannerad_tablet_zoneid else R.string.veldarix_bannerad_zoneid
            6 -> if (MiteFenApplication.INSTANCE.getBoolean(R.bool.isTablet)) R.string.veldarix_bannerad_tablet_zoneid else R.string.veldarix_bannerad_zoneid
            else -> 0
        }
    }

    // Pages 1, 4, 5 and 6 map to their own display ad unit strings, page 4 choosing by
    // AdvertisingUtils.useLegacyDFPPremium; every other page returns 0.
    override val adUnitSuffixResId: Int get() {
        return when (viewpager.currentItem) {
            1 -> R.string.my_recipes_display_ad_unit_id
            4 -> if (AdvertisingUtils.useLegacyDFPPremium()) R.string.premium_activity_display_ad_unit_id else R.string.smb_activity_display_ad_unit_id
            5 -> R.string.grocery_list_bottom_display_ad_unit_id
            6 -> R.string.meal_planner_bottom_display_ad_unit_id
            else -> 0
        }
    }

    // Opens SearchActivity on tab 0 and logs the current page title as the event category; the
    // my-recipes and cooks entries below differ only in tab indexes 1 and 2.
    override fun onSearchAllClicked() {
        Analytics.trackEvent(
            viewpager.adapter?.getPageTitle(viewpager.currentItem).toString(),
            "SearchClicked"
        )
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra(SearchActivity.INIT_TAB_INDEX, 0)
        startActivity(intent)
    }

    // Maps a view fragment's tag to its model's load action; the meal-planner page instead asks
    // the controller directly, and any other tag does nothing.
    override fun onListRequested(tag: String, offset: Int) {
        when (tag) {
            "SpotlightViewFragmentTag" -> performActionOnFragment(HomescreenListRequestedSpotlight, "SpotlightModel")
            "VideosViewFragmentTag" -> performActionOnFragment(HomescreenListRequestedVideos, "VideosModel")
            "GroceryListViewFragmentTag" -> performActionOnFragment(HomescreenListRequestedGroceryList, "GroceryListModel")
            "MealPlannerViewFragmentTag" -> {
                // make sure the calendar is inflated before the plan arrives
                mealPlanCalendar
                // The plan's days later reach the calendar through addEventsToCalendar, which
                // looks the calendar up by id.
                mealPlanController.getMealPlan()
            }
            "MyRecipesViewFragmentTag" -> performActionOnFragment(HomescreenListRequestedFolders, "MyRecipesModel")
            "EditorialsViewFragmentTag" -> performActionOnFragment(HomescreenListRequestedEditorials, "EditorialsModel")
        }
    }

    // Only spotlight, videos, meal planner and editorials page further; the grocery list and My
    // Recipes ignore the end of their lists.
    override fun onEndReached(tag: String) {
        when (tag) {
            "SpotlightViewFragmentTag" -> performActionOnFragment(LoadMoreSpotlightAction, "SpotlightModel")
            "VideosViewFragmentTag" -> performActionOnFragment({ fragment: VideosModelFragment -> fragment.loadMoreVideos() }, "VideosModel")
            "MealPlannerViewFragmentTag" -> mealPlanController.onEndReached()
            "EditorialsViewFragmentTag" -> performActionOnFragment({ fragment: EditorialsModelFragment -> fragment.loadMoreEditorials() }, "EditorialsModel")
        }
    }

    // The three spotlight callbacks pass the model's list and positions unchanged to actions run
    // on the spotlight view fragment.
    override fun onSpotlightTilesUpdated(spotlightList: ArrayList<Tile>) {
        performActionOnFragment(OnSpotlightTilesUpdated(spotlightList), "SpotlightViewFragmentTag")
    }

    override fun onSpotlightTileChanged(tiles: ArrayList<Tile>, i: Int) {
        performActionOnFragment(OnSpotlightTileChanged(tiles, i), "SpotlightViewFragmentTag")
    }

    override fun onSpotlightTilesAdded(tiles: ArrayList<Tile>, i: Int, i1: Int) {
        performActionOnFragment(OnSpotlightTilesAdded(tiles, i, i1), "SpotlightViewFragmentTag")
    }

    // Validates the ingredient field, then builds a GroceryListItem from the ingredient,
    // department, notes and quantity fields and hands it to the grocery model.
    fun addItemToGroceryList() {
        val text = groceryListIngredientAutocomplete.text
        // An empty ingredient only shows the required-name error; the other fields keep their
        // text.
        if (text.isNullOrEmpty()) {
            groceryListAddItemTextInputLayout.error = getString(R.string.grocery_list_name_required)
        } else {

            // After the model receives the item all four fields are cleared and the ingredient
            // field is focused again, ready for the next entry.
            performActionOnFragment({ fragment: GroceryListModelFragment ->
                val item =
                    GroceryListItem(groceryListIngredientAutocomplete?.text?.toString())

                item.department = groceryListItemDepartment.text.toString()
                item.notes = groceryListItemNotes.text.toString()
                item.displayQuantity = groceryListItemQuantity.text.toString()

                fragment.onItemAdded(item)
                groceryListIngredientAutocomplete?.setText(null)
                groceryListItemDepartment.setText("")
                groceryListItemNotes.setText("")
                groceryListItemQuantity.setText("")

                groceryListIngredientAutocomplete?.requestFocus()
            },
                "GroceryListModel"
            )
        }
    }

    // Builds a plain-text share intent; startAppReviewableActivity is the base class launcher that
    // every share path here uses.
    override fun onShareTileClicked(title: String, shareMessage: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        startAppReviewableActivity(intent)
    }

    override fun onSpotlightError(error: String) {
        mainContent.showSnackbar(error, Snackbar.LENGTH_SHORT, null, null)
    }

    override fun onShareRecipeClicked(recipeInfo: RecipeInfo) {
        onShareTileClicked(
            recipeInfo.title,
            recipeInfo.shareUrl
        )
    }

    // The recipe id is converted to Int before being passed as the RecipeId extra.
    override fun onRecipeHomeClicked(tile: VideoHomeTile?) {
        val intent = Intent(this, RecipeDetailTabsActivity::class.java)
        intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, javaClass)
        intent.putExtra(
            "RecipeId",
            tile!!.recipeId.toInt()
        )
        startActivity(intent)
    }

    override fun onRecipeClicked(tile: VideoTile?) {
    }

    // Article id, title and category id are passed as extras; with a null tile they are all null.
    override fun onEditorialClicked(tile: EditorialTile?) {
        val intent = Intent(this, ArticleActivity::class.java)
        intent.putExtra("ArticleId", tile?.id)
        intent.putExtra("ArticleTitle", tile?.title)
        intent.putExtra("ArticleCategory", tile?.getCategoryID())

        intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, javaClass)
        startActivity(intent)
    }

    override fun onShareCollectionClicked(collection: RecipeCollection) {
        onShareTileClicked(collection.title, collection.webUrl)
    }

    override fun onAddToGroceryListAdClicked(item: GroceryListItem) {
        GroceryListSyncJobIntentService.startServiceToAddItemToGroceryList(item)
    }

    override fun onUserClicked(user: UserSnapshot) {
        val intent = Intent(this, UserProfileActivity::class.java)
        intent.putExtra("UserSnapshotKey", user)
        intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, javaClass)
        startActivity(intent)
    }

    override fun onGenericTileClicked(tile: GenericTile) {
        startActivity(tile.deeplinkIntent)
    }

    // When isFavorite is true the recipe is added to the server "Favorites" folder and the review
    // prompt may show; otherwise it is removed from that folder.
    override fun onFavoriteClicked(recipe: RecipeInfo) {
        val recipes = ArrayList<RecipeInfo>()
        recipes.add(recipe)
        if (recipe.isFavorite) {
            MyRecipesJobIntentService.startServiceToAddRecipesToServerFolder(
                recipes,
                "Favorites"
            )
            showAppReviewPromptIfReady()
        } else {
            MyRecipesJobIntentService.startServiceToRemoveRecipeFromServerFolder(
                recipes,
                "Favorites"
            )
        }
    }

    // Same flow as favorites, for the "Try" folder.
    override fun onTrySoonClicked(recipe: RecipeInfo) {
        val recipes = ArrayList<RecipeInfo>()
        recipes.add(recipe)
        if (recipe.isTrySoon) {
            MyRecipesJobIntentService.startServiceToAddRecipesToServerFolder(recipes, "Try")
            showAppReviewPromptIfReady()
        } else {
            MyRecipesJobIntentService.startServiceToRemoveRecipeFromServerFolder(recipes, "Try")
        }
    }

    // The folder callbacks below pass the model's sections and offsets unchanged to actions on the
    // My Recipes view fragment.
    override fun onFolderSectionsChanged(folderSections: ArrayList<Section<FolderListItem>>) {
        performActionOnFragment(HomescreenFolderSectionsChanged(folderSections), "MyRecipesViewFragmentTag")
    }

    // Uses the application context to open MyRecipesActivity with isAll set to true.
    override fun onAllFoldersHeaderClicked() {
        startActivity(
            Intent(
                MiteFenApplication.INSTANCE,
                MyRecipesActivity::class.java
            ).apply { putExtra("isAll", true) }
        )
    }

    override fun onRecipeCountRequested() {
        performActionOnFragment({ fragment: MyFoldersModelFragment -> fragment.requestRecipeCount() }, "MyRecipesModel")
    }

    override fun onFolderSectionItemChanged(folderSections: ArrayList<Section<FolderListItem>>, directionalOffset: Int) {
        performActionOnFragment(HomescreenFolderSectionItemChanged(folderSections, directionalOffset), "MyRecipesViewFragmentTag")
    }

    override fun onFolderSectionItemAdded(folderSections: ArrayList<Section<FolderListItem>>, directionalOffset: Int) {
        performActionOnFragment(HomescreenFolderSectionItemAdded(folderSections, directionalOffset), "MyRecipesViewFragmentTag")
    }

    override fun onRemoveItemsClicked(selectedItems: ArrayList<FolderListItem>) {
        performActionOnFragment(OnRemoveItemsClicked(selectedItems), "MyRecipesModel")
    }

    // Returns to the default mode, tells the My Recipes model to leave edit mode, and hides the
    // keyboard; it also runs for any result from EditFoldersActivity.
    override fun onEditModeExited() {
        setToolbarMode(TOOLBAR_MODE_DEFAULT)
        performActionOnFragment(ExitEditModeAction, "MyRecipesModel")
        KeyboardUtil.hideKeyboard(this)
    }

    // Switching to TOOLBAR_MODE_EDIT_FOLDERS starts EditFoldersActivity, see setToolbarMode.
    override fun onEditClicked() {
        setToolbarMode(TOOLBAR_MODE_EDIT_FOLDERS)
    }

    // Puts the rejected name back into the folder field and shows the error on its layout.
    override fun onFolderNameError(folderName: String, error: String) {
        findViewById<ClearableEditText>(R.id.addFolderNameEditText).setText(folderName)
        addFolderTextInputLayout.error = error
    }

    override fun onSearchMyRecipesClicked() {
        Analytics.trackEvent(
            viewpager.adapter?.getPageTitle(viewpager.currentItem).toString(),
            "SearchClicked"
        )
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra(SearchActivity.INIT_TAB_INDEX, 1)
        startActivity(intent)
    }

    // A finished photo upload removes any fragment tagged "CameraView"; on success both the inbox
    // and profile detail fragments show avatar loading.
    override fun onCompleted(succeded: Boolean) {
        performActionOnFragment(
            { fragment: Fragment ->
                fragment.parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            },
            "CameraView"
        )

        if (succeded) {
            performActionOnFragment(ShowInboxAvatarLoadingAction, "ActivityViewFragmentTag")
            performActionOnFragment(ShowProfileAvatarLoadingAction, "MyProfileDetailViewFragmentTag")
        }

    }

    // Reapplies the view fragment's edit flag from toolbarMode, true only while the edit-folders
    // mode is active, then shows a warning naming the duplicate.
    override fun onDuplicateFolderName(folderName: String) {
        performActionOnFragment(
            { view: BrowseFoldersViewFragment ->
                view.setIsInEditMode(
                    toolbarMode == TOOLBAR_MODE_EDIT_FOLDERS
                )
            }, "MyRecipesViewFragmentTag"
        )
        MaterialAlertDialogBuilder(ContextThemeWrapper(this, R.style.MaterialAlertDialogTheme))
            .setTitle("WARNING!")
            .setMessage("Folder with name $folderName already exists!")
            .setPositiveButton("OK") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    // A denied camera permission removes the "CameraView" fragment, the same way onCompleted does.
    override fun onAccessDenied() {
        performActionOnFragment(
            { fragment: Fragment ->
                fragment.parentFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
            },
            "CameraView"
        )
    }

    // Opens the upload screen with "from" set to "avatar".
    override fun onShowCamera() {
        val intent = Intent(this, PhotoUploadActivity::class.java)
        intent.putExtra("from", "avatar")
        startActivity(intent)
    }

    override fun onRecipeCountUpdated(i: Int) {
        performActionOnFragment(
            HomescreenRecipeCountUpdated(i),
            "MyRecipesViewFragmentTag"
        )
    }

    // Reserved folders, and every folder for pro users, open directly; otherwise the folder
    // travels as ClickedFolder through the pro prompt and is opened in onActivityResult after a
    // successful upgrade.
    override fun onFolderListItemClicked(item: FolderListItem) {
        if (Folder.isReserved(
                item.folder?.name
            ) || MiteFenAccountUtils.isProUser()
        ) {
            val intent = item.intent
            intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, javaClass)
            startActivity(intent)
        } else {
            val intent = Intent()
            intent.putExtra("ClickedFolder", item.folder)
            onProRequired(
                R.integer.view_custom_folder_upgrade_required,
                "Folders",
                intent
            )
        }
    }

    // The rename is handed to the My Recipes model with the item and new name.
    override fun onFolderListItemRenamed(item: FolderListItem, newName: String) {
        performActionOnFragment(
            RenameFolderAction(item, newName),
            "MyRecipesModel"
        )
    }

    override fun onRecipeClicked(recipe: RecipeInfo) {
        val intent = Intent(this, RecipeDetailTabsActivity::class.java)
        intent.putExtra("RecipeInfoKey", recipe)
        intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, javaClass)
        startActivity(intent)
    }

    // Opens search results with a paging request built from the collection and its title.
    override fun onRecipeCollectionClicked(collection: RecipeCollection) {
        val request =
            CollectionPagingRequest(collection)
        val intent = Intent(this@HomescreenActivity, SearchResultsActivity::class.java)
        intent.putExtra("SearchRequest", request)
        intent.putExtra("TitleKey", collection.title)

        startActivity(intent)
    }

    // Guests are sent to the account prompt with the user kept as FollowUser for onActivityResult;
    // signed-in users start the follow service when isBeingFollowed is true and the unfollow
    // service otherwise.
    override fun onFollowButtonClicked(snapshot: UserSnapshot?) {
        snapshot ?: return

        if (MiteFenAccountUtils.isGuestUser()) { // "guest" case
            val intent = Intent()
            intent.putExtra("FollowUser", snapshot)
            onAccountRequired(
                R.integer.follow_user_upgrade_required,
                intent
            ) // prompt to create account

        } else { // "authenticated" case
            if (snapshot.isBeingFollowed) {
                SocialFollowJobIntentService.startServiceToFollowUser(snapshot)
            } else {
                SocialFollowJobIntentService.startServiceToUnfollowUser(snapshot)
            }
        }
    }

    override fun onRecipeClicked(recipe: RecipeSnapshot) {
        val intent = Intent(this, RecipeDetailTabsActivity::class.java)
        intent.putExtra("RecipeId", recipe.id)
        intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, javaClass)
        startActivity(intent)
    }

    override fun onAvatarClicked(user: UserSnapshot) {
        onUserClicked(user)
    }

    override fun onSearchCooksClicked() {
        Analytics.trackEvent(
            viewpager.adapter?.getPageTitle(viewpager.currentItem).toString(),
            "SearchClicked"
        )
        val intent = Intent(this, SearchActivity::class.java)
        intent.putExtra(SearchActivity.INIT_TAB_INDEX, 2)
        startActivity(intent)
    }

    // Evaluated lazily; initLoader with id 123 runs when page 5 is built in
    // MiteFenHomeAdapter.getItem, which reads this property.
    val autoSuggestLoader: Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> by lazy {
        supportLoaderManager.initLoader(123, null, AutoSuggestLoaderCallbacks(this))
    }

    override fun onNotificationsViewed(lastNotificationViewedId: String) {
        Inbox.markNotificationsAsSeen(lastNotificationViewedId)
    }

    // A count of 0 hides the badge, 7 shows "7", and anything over 99, such as 150, shows "99+".
    fun onUnseenNotificationCountUpdated(i: Int) {
        val textBadge = inboxTabView.findViewById<TextView>(R.id.textCount)
        if (i == 0) {
            textBadge.visibility = View.GONE
        } else {
            textBadge.visibility = View.VISIBLE
            val badgeString = i.toString()
            textBadge.text = if (i > 99) {
                "99+"
            } else {
                badgeString
            }
        }
    }

    override fun onFollowActionFailed(error: String) {
        mainContent.showSnackbar(error)
    }

    // System and recipe-shared notifications open their deep link, rating notifications open the
    // quick-reply screen, and other types do nothing.
    override fun onNotificationClicked(inboxNotification: InboxNotification) {
        if (inboxNotification is SystemInboxNotification || inboxNotification is RecipeSharedInboxNotification) {
            startActivity(inboxNotification.deeplinkIntent)
        } else if (inboxNotification is RecipeRatingInboxNotification) {
            val dialogFragment: DialogFragment = RecipeReviewQuickReplyRecyclerViewDialogFragment.newInstance(
                inboxNotification.review,
                inboxNotification.recipe
            )
            // Tablets show the reply as a dialog; phones add it over rootView with slide
            // animations and a back-stack entry, so back closes it.
            if (resources.getBoolean(R.bool.isTablet)) {
                dialogFragment.show(supportFragmentManager, "RecipeReviewQuickReply")
            } else {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.slide_up_from_bottom,
                        R.anim.slide_down_from_top,
                        R.anim.slide_up_from_bottom,
                        R.anim.slide_down_from_top
                    )
                    .add(R.id.rootView, dialogFragment, "RecipeReviewQuickReply")
                    .addToBackStack("RecipeReviewReply")
                    .commit()
            }
        }
    }

    // The status bar stub is inflated once, the first time connectivity changes while the status
    // bar view does not exist yet, before the base class handles the change.
    override fun onNetworkConnected(startUpdates: Boolean) {
        if (findViewById<View?>(R.id.statusBar) == null) {
            findViewById<ViewStubCompat>(R.id.noConnectionStatusBarStub).inflate()
        }
        super.onNetworkConnected(startUpdates)

        // When startUpdates is true the spotlight model reacts to the reconnect and the meal plan
        // is reloaded.
        if (startUpdates) {
            performActionOnFragment(HomescreenNetworkConnected, "SpotlightModel")
            mealPlanController.refreshMealPlan()
        }
    }

    // Same one-time inflation as onNetworkConnected, before the base class handles the disconnect.
    override fun onNetworkDisconnected() {
        if (findViewById<View?>(R.id.statusBar) == null) {
            findViewById<ViewStubCompat>(R.id.noConnectionStatusBarStub).inflate()
        }
        super.onNetworkDisconnected()
    }

    override fun onPosterClicked(reviewer: UserSnapshot) {
        onUserClicked(reviewer)
    }

    // Sends the reply through a new ReplyModel using the application's request queue.
    override fun onRepliedToReview(reply: Reply) {
        ReplyModel(applicationContext, MiteFenApplication.INSTANCE.requestQueue).reply(reply)
    }

    override fun onSortOrderChanged(i: Int) {
        performActionOnFragment(
            OnSortOrderChanged(i),
            "GroceryListModel"
        )
    }

    // Only spotlight, videos, grocery list and editorials refresh from here; other tags are
    // ignored.
    override fun onRefresh(fragmentTag: String) {
        when (fragmentTag) {
            "SpotlightViewFragmentTag" -> performActionOnFragment(OnRefreshSpotlight, "SpotlightModel")
            "VideosViewFragmentTag" -> performActionOnFragment(OnRefreshVideos, "VideosModel")
            "GroceryListViewFragmentTag" -> performActionOnFragment(OnRefreshGroceryList, "GroceryListModel")
            "EditorialsViewFragmentTag" -> performActionOnFragment(OnRefreshEditorials, "EditorialsModel")
        }
    }

    // Grants for the three gated features: type-in opens the web form, meal-plan add starts the
    // controller's add flow, and add-folder opens the folder toolbar.
    override fun onAuthorized(remoteConfigParameterString: String) {
        when (remoteConfigParameterString) {
            "type_in_recipe_requirement" -> {
                startTypeItInActivity()
            }
            "add_to_meal_planner_requirement" -> {
                // Only with the app bar expanded is the day shown in the calendar used as the
                // preselected date; collapsed, null is passed.
                val prePickingDate = if (appBarIsExpanded) {
                    findViewById<CompactCalendarView>(R.id.calendarView).currentDate?.let {
                        LocalDate(it)
                    }
                } else null
                mealPlanController.startAddToMealPlan(null, prePickingDate)
            }
            "add_folder_requirement" -> {
                setToolbarMode(TOOLBAR_MODE_ADD_FOLDER)
            }
        }
    }

    // Maps each gated feature to its account-required request code; the meal-plan case carries the
    // controller's selected date so onActivityResult can resume the add flow.
    override fun onAccountRequired(remoteConfigParameterString: String) {
        when (remoteConfigParameterString) {
            "type_in_recipe_requirement" ->
                onAccountRequired(R.integer.type_it_in_upgrade_required, Intent())
            "add_to_meal_planner_requirement" -> {
                onAccountRequired(
                    R.integer.add_to_meal_plan_upgrade_required,
                    Intent().apply { putExtra("InitDateForMealPlanAdd", mealPlanController.getSelectedDate()) })
            }
            "add_folder_requirement" ->
                onAccountRequired(R.integer.add_folder_upgrade_required, Intent())
        }
    }

    // Same mapping as onAccountRequired, for the pro upgrade, with a feature name for each case.
    override fun onProRequired(remoteConfigParameterString: String) {
        when (remoteConfigParameterString) {
            "type_in_recipe_requirement" ->
                onProRequired(
                    R.integer.type_it_in_upgrade_required,
                    "TypeInRecipe",
                    Intent()
                )
            "add_to_meal_planner_requirement" -> {
                onProRequired(
                    R.integer.add_to_meal_plan_upgrade_required,
                    "MenuPlanner",
                    Intent().apply { putExtra("InitDateForMealPlanAdd", mealPlanController.getSelectedDate()) })
            }
            "add_folder_requirement" ->
                onProRequired(R.integer.add_folder_upgrade_required, "Folders", Intent())
        }
    }

    // Unchecks the fab and leaves edit mode before asking for add-folder access, so the toolbar
    // can open from the default mode.
    override fun onAddFolderClicked() {
        fab.isChecked = false
        onEditModeExited()
        Injection.provideRemoteConfigRepository().authorizeFeatureAccess(
            "add_folder_requirement",
            this
        )
    }

    override fun onGroceryListSyncError(error: String) {
        mainContent.showSnackbar(error)
    }

    // The grocery list callbacks below pass the sorted list and positions unchanged to actions on
    // the grocery list view fragment.
    override fun onGroceryListChanged(groceryList: SortedGroceryList, directionalOffset: Int) {
        performActionOnFragment(HomescreenGroceryListChanged(groceryList, directionalOffset), "GroceryListViewFragmentTag")
    }

    override fun onGroceryListItemAdded(groceryList: SortedGroceryList, i: Int, isFromAutoCompleteClick: Boolean) {
        performActionOnFragment(HomescreenGroceryListItemAdded(groceryList, i, isFromAutoCompleteClick), "GroceryListViewFragmentTag")
    }

    override fun onGroceryListItemsAdded(groceryList: SortedGroceryList, i: Int, offset: Int, isFromAutoCompleteClick: Boolean) {
        performActionOnFragment(HomescreenGroceryListItemsAdded(groceryList, i, offset, isFromAutoCompleteClick), "GroceryListViewFragmentTag")
    }

    override fun onGroceryListItemChanged(groceryList: SortedGroceryList, i: Int) {
        performActionOnFragment(HomescreenGroceryListItemChanged(groceryList, i), "GroceryListViewFragmentTag")
    }

    override fun onGroceryListItemRemoved(groceryList: SortedGroceryList, i: Int) {
        performActionOnFragment(HomescreenGroceryListItemRemoved(groceryList, i), "GroceryListViewFragmentTag")
    }

    override fun onGroceryListItemsRemoved(groceryList: SortedGroceryList, i: Int, offset: Int) {
        performActionOnFragment(HomescreenGroceryListItemsRemoved(groceryList, i, offset), "GroceryListViewFragmentTag")
        // Once the list has no items left the selection mode is finished.
        if (groceryList.items.isNullOrEmpty()) {
            actionMode?.finish()
        }
    }

    // Calls the view fragment directly; if it is not found nothing happens.
    override fun onGroceryListItemMoved(groceryList: SortedGroceryList, i: Int, i1: Int) {
        findFragmentByTag<GroceryListViewFragment>(this, "GroceryListViewFragmentTag")?.let {
            it.onListItemMoved(groceryList, i, i1)
        }
    }

    override fun onMealPlanError(error: String) {
        mealPlanController.onMealPlanError(error)
    }

    override fun getPlanForDate(date: LocalDate) {
        mealPlanController.getPlanForDate(date)
    }

    // Snaps to the first day of the month when that is strictly closer, otherwise to the last: in
    // a 31-day month day 10 gives 21 > 9 and becomes day 1, day 20 gives 11 > 19 false and becomes
    // day 31, and the tie at day 16 goes to day 31.
    override fun onMonthChanged(date: LocalDate) {
        // snap to whichever end of the month is closer
        val newDate = if (date.dayOfMonth().maximumValue - date.dayOfMonth > date.dayOfMonth - 1) {
            date.withDayOfMonth(1)
        } else {
            date.withDayOfMonth(date.dayOfMonth().maximumValue)
        }

        // Header and calendar are updated only if they already exist, so a month change never
        // creates them.
        if (mealPlanToolbarDelegate.isInitialized()) {
            calendarDateHeader.text = newDate.toString("MMM YYYY")
        }
        if (mealPlanCalendarDelegate.isInitialized()) {
            calendarView.setCurrentDate(newDate.toDate())
        }
    }

    override fun onDeleteFromMealPlanClicked(selectedItemsClone: ArrayList<MealPlanItem>) {
        mealPlanController.onDeleteFromMealPlanClicked(selectedItemsClone)
    }

    override fun onShareMealPlan(selectedItemsClone: ArrayList<MealPlanItem>) {
        mealPlanController.onShareMealPlan(selectedItemsClone)
    }

    // The snackbar text uses the plural form for the number of added items, which is also passed
    // as the format argument.
    override fun onMealPlanAddedToGroceryList(selectedItemsClone: ArrayList<MealPlanItem>) {
        mainContent.showSnackbar(
            getQuantityString(
                R.plurals.added_plan_to_grocery_list,
                selectedItemsClone.size,
                selectedItemsClone.size
            ),
            Snackbar.LENGTH_SHORT,
            null,
            null
        )
    }

    // The controller starts the add, and a snackbar says the plan is being added.
    override fun onAddToGroceryList(selectedItemsClone: ArrayList<MealPlanItem>) {
        mealPlanController.onAddToGroceryList(selectedItemsClone)
        mainContent.showSnackbar(
            getString(R.string.adding_plan_to_grocery_list),
            Snackbar.LENGTH_SHORT,
            null,
            null
        )
    }

    // After the controller updates its list, the calendar's dots are rebuilt from the full list of
    // days.
    override fun onMealPlanItemsInserted(mealPlanDays: ArrayList<MealPlanDay>, dayIndex: Int, itemIndex: Int) {
        mealPlanController.onMealPlanItemsInserted(mealPlanDays, dayIndex, itemIndex)
        addEventsToCalendar(mealPlanDays)
    }

    override fun onMealPlanChanged(mealPlan: ArrayList<MealPlanDay>?) {
        mealPlanController.onMealPlanChanged(mealPlan)
        addEventsToCalendar(mealPlan)
    }

    override fun onReloadingMealPlan() {
        mealPlanController.onReloadingMealPlan()
    }

    // Only the meal planner pages backward; the start of every other list is ignored.
    override fun onStartReached(tag: String) {
        if (tag == "MealPlannerViewFragmentTag") {
            mealPlanController.onStartReached()
        }
    }

    override fun onMealPlanItemClicked(mealPlanItem: MealPlanItem) {
        mealPlanController.onMealPlanItemClicked(mealPlanItem)
    }

    // Starting an edit also finishes any selection mode.
    override fun onMealPlanEditItemClicked(selectedItem: MealPlanItem) {
        mealPlanController.onMealPlanEditItemClicked(selectedItem)
        actionMode?.finish()
    }

    override fun onMealPlanItemEdited(item: MealPlanItem) {
        mealPlanController.onMealPlanItemEdited(item)
    }

    override fun onMealPlanItemDeleted(item: MealPlanItem) {
        mealPlanController.onMealPlanItemDeleted(item)
    }

    override fun onMealPlanItemAdded(item: MealPlanItem) {
        mealPlanController.onMealPlanItemAdded(item)
    }

    override fun onRecipesRequested() {
        mealPlanController.onRecipesRequested()
    }

    override fun onRecipesUpdated(recipes: ArrayList<RecipeDetail>?) {
        mealPlanController.onRecipesUpdated(recipes)
    }

    override fun onRecipeClicked(detail: RecipeDetail) {
        if (detail != null) {
            val intent = Intent(this, RecipeDetailTabsActivity::class.java)
            intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, javaClass)
            intent.putExtra("RecipeKey", detail)
            startActivity(intent)
        }
    }

    // Section edits are routed to onDepartmentClicked.
    override fun onSectionEditClicked(section: Section<GroceryListItem>) {
        onDepartmentClicked(section)
    }

    override fun onSectionRemovedFromGroceryList(section: Section<GroceryListItem>) {
        performActionOnFragment(OnSectionRemovedFromGroceryList(section), "GroceryListModel")
    }

    override fun onDepartmentClicked(section: Section<GroceryListItem>) {
    }

    // Clearing the whole list counts as a positive experience for ReviewPromptManager before the
    // prompt is checked.
    override fun onClearAllClicked() {
        performActionOnFragment(ClearAllGroceryListAction, "GroceryListModel")
        actionMode?.finish()

        ReviewPromptManager.getInstance().userHadPositiveExperience()
        showAppReviewPromptIfReady()
    }

    override fun onClearMarkedClicked() {
        performActionOnFragment(ClearMarkedGroceryListAction, "GroceryListModel")
    }

    override fun onItemCheckedStateChanged(item: GroceryListItem) {
        performActionOnFragment(HomescreenItemCheckedStateChanged(item), "GroceryListModel")
        actionMode?.finish()
    }

    override fun onItemRemoved(item: GroceryListItem) {
        performActionOnFragment(HomescreenItemRemoved(item), "GroceryListModel")
    }

    // The edit dialog is shown under its own tag; the edited item returns through onItemEdited.
    override fun onItemEditRequested(item: GroceryListItem) {
        GroceryListEditDialogFragment
            .newInstance(item)
            .show(supportFragmentManager, "GroceryListItemEditFragment")
    }

    override fun onItemEdited(item: GroceryListItem) {
        performActionOnFragment(HomescreenItemEdited(item), "GroceryListModel")
    }

    // Builds the share text from the model's groceryListShareText behind a fixed heading and logs
    // the share first.
    override fun onShareClicked() {
        performActionOnFragment(
            { view: GroceryListModelFragment ->
                Analytics.logShare("Grocery List", null)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(
                    Intent.EXTRA_SUBJECT,
                    getString(R.string.share_subject_grocery_list)
                )
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Grocery List:\n\n" + view.groceryListShareText
                )
                startAppReviewableActivity(intent)
            },
            "GroceryListModel"
        )
    }

    // The refresh item reloads the meal plan and returns false; every other item goes to the base
    // class after the expandable fab is collapsed.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        expandableFabLayout.setExpanded(false)
        if (item.itemId == R.id.refresh) {
            mealPlanController.refreshMealPlan()
            return false
        }
        return super.onOptionsItemSelected(item)
    }

    // Rebuilds the calendar's markers from scratch: existing events are removed first, so a null
    // plan leaves the calendar empty, and otherwise every item of every day becomes one Event with
    // its meal colour at its date in epoch milliseconds.
    fun addEventsToCalendar(mealPlan: ArrayList<MealPlanDay>?) {
        findViewById<CompactCalendarView>(R.id.calendarView)?.let {
            it.removeAllEvents()
            if (mealPlan == null) return

            val events = ArrayList<Event>()

            val items = ArrayList<MealPlanItem>()
            mealPlan.forEach { day ->
                items.addAll(day.items)
            }

            items.forEach { item ->
                events.add(
                    Event(
                        item.getMealColorIndicator(this),
                        item.date.toDate().time
                    )
                )
            }

            it.addEvents(events)
        }
    }

    // Inflates a labelled mini fab without attaching it, then inserts it at index 0, so each new
    // button goes above the earlier ones and the main fab stays last.
    fun addSecondaryActionButton(listener: View.OnClickListener, icon: Int, labelTextId: Int, viewId: Int) {
        val inflater = LayoutInflater.from(this)
        val button = inflater.inflate(
            R.layout.mini_fab,
            expandableFabLayout,
            false
        ) as LabeledFloatingActionButton

        button.setOnClickListener(listener)
        button.setImageDrawable(ContextCompat.getDrawable(button.context, icon))
        button.setLabelText(getString(labelTextId))
        button.id = viewId

        expandableFabLayout.addView(button, 0)
    }

    // The inbox tab view is inflated before the adapter exists because getCustomTabView hands it
    // out while the tabs are being set up.
    fun setupTabs() {
        val inflater = LayoutInflater.from(this)

        inboxTabView = inflater.inflate(R.layout.activity_tab_view, tabs, false)

        val adapter = MiteFenHomeAdapter(supportFragmentManager)
        viewpager.adapter = adapter
        tabs.setupWithViewPager(viewpager)
        // Only tab 4 gets a custom view; the rest keep the default tab built from getPageTitle.
        for (i in 0 until tabs.tabCount) {
            val tabAt = tabs.getTabAt(i)
            if (tabAt != null) {
                adapter.getCustomTabView(i)?.let { view ->
                    tabAt.customView = view
                }
            }

        }
    }

    // Clears the main fab's checkable state and listeners, then binds the action for the given
    // page; pages 2, 3 and 4 hide it.
    fun setupFab(page: Int) {
        val oldFab = findViewById<CheckableFloatingActionButton>(R.id.fab)
        oldFab.apply {
            isCheckable = false
            setOnClickListener(null)
            addOnCheckedChangeListener(null)
        }

        when (page) {
            0 -> {
                oldFab.apply {
                    setImageResource(R.drawable.ic_search_white_48dp)
                    setOnClickListener {
                        Analytics.trackEvent(
                            viewpager.adapter?.getPageTitle(viewpager.currentItem).toString(),
                            "SearchClicked"
                        )
                        val intent = Intent(this@HomescreenActivity, SearchActivity::class.java)
                        intent.putExtra(SearchActivity.INIT_TAB_INDEX, 0)
                        startActivity(intent)
                    }
                }
                expandableFabLayout.visibility = View.VISIBLE
            }

            1 -> {
                oldFab.apply {
                    setImageResource(R.drawable.ic_add_white_48dp)
                    isCheckable = true
                }

                with(expandableFabLayout) {
                    // keep only the main fab before adding the secondary buttons
                    if (childCount > 1) {
                        this.removeViews(0, childCount - 1)
                    }

                    // Buttons are added only when the main fab is the sole child; the four calls
                    // leave, from index 0, type-in, clip, scan and add folder, followed by the
                    // main fab.
                    if (childCount == 1) {
                        addSecondaryActionButton(
                            addFolderOnClickListener,
                            R.drawable.ic_folder_white_24dp,
                            R.string.folder_title,
                            R.id.addFolderActionButton
                        )
                        addSecondaryActionButton(
                            scanRecipeOnClickListener,
                            R.drawable.ic_add_a_photo_white_24dp,
                            R.string.recipescan_title,
                            R.id.recipeScanActionButton
                        )
                        addSecondaryActionButton(
                            clipRecipeOnClickListener,
                            R.drawable.ic_content_cut_white_24dp,
                            R.string.recipe_clipper_title,
                            R.id.recipeClipActionButton
                        )
                        addSecondaryActionButton(
                            typeItInOnClickListener,
                            R.drawable.ic_keyboard_white_24dp,
                            R.string.type_it_in,
                            R.id.typeItInActionButton
                        )
                    }
                }
                expandableFabLayout.visibility = View.VISIBLE
            }

            // Page 5's fab is a plain button that opens the grocery add mode.
            5 -> {
                oldFab.apply {
                    setImageResource(R.drawable.ic_add_white_48dp)
                    setOnClickListener { setToolbarMode(TOOLBAR_MODE_ADD_GROCERY_LIST) }
                }
                expandableFabLayout.visibility = View.VISIBLE
            }

            // Page 6 rebuilds the stack the same way with two secondary buttons: add to meal plan
            // and add the plan to the grocery list.
            6 -> {
                oldFab.apply {
                    setImageResource(R.drawable.ic_add_white_48dp)
                    isCheckable = true
                }

                with(expandableFabLayout) {
                    if (childCount > 1) {
                        this.removeViews(0, childCount - 1)
                    }

                    if (childCount == 1) {
                        addSecondaryActionButton(
                            addToMealPlanOnClickListener,
                            R.drawable.ic_event_white_24dp,
                            R.string.meal_planner_fab_label,
                            R.id.addToMealPlanActionButton
                        )
                        addSecondaryActionButton(
                            addMealPlanToGroceryListOnClickListener,
                            R.drawable.ic_local_grocery_store_white_24dp,
                            R.string.add_to_grocery_list_title,
                            R.id.plusAddToGroceryList
                        )
                    }
                }
                expandableFabLayout.visibility = View.VISIBLE
            }
            else -> oldFab.hide()
        }
    }

    // Confirming the refresh dialog resets progress and starts a My Recipes sync when online;
    // offline, the refresh is cancelled in the view.
    override fun onPositiveButtonClicked(tag: String?) {
        if (tag == "RefreshConfirmationDialog") {
            if (!NetworkUtils.isOffline()) {
                performActionOnFragment(HomescreenPositiveButtonResetProgress, "MyRecipesViewFragmentTag")
                MyRecipesJobIntentService.startServiceToSyncMyRecipes()
            } else {
                performActionOnFragment(HomescreenPositiveButtonCancelRefresh, "MyRecipesViewFragmentTag")
            }
        }
    }

    // Cancelling dismisses the dialog found by its tag and tells the My Recipes view.
    override fun onNegativeButtonClicked(tag: String?) {
        if (tag == "RefreshConfirmationDialog") {
            findFragmentByTag<AlertDialogFragment>(this, "RefreshConfirmationDialog")?.dismiss()
            performActionOnFragment(HomescreenNegativeButtonClicked, "MyRecipesViewFragmentTag")
        }
    }

    override fun onDismiss(tag: String?) {}

    // Builds the profile detail fragment and its presenter, then shows it as a dialog on tablets
    // or adds it over rootView with slide animations and a back-stack entry on phones; the tag
    // matches the one onCreate uses to reattach a presenter.
    override fun onShowProfileDetail() {
        val profileDetailViewFragment = MyProfileDetailViewFragment.newInstance()

        MyProfileDetailPresenter(
            MyProfileLoader(this),
            Injection.provideMyProfileRepository(),
            MyHouseholdLoader(this),
            Injection.provideMyHouseholdRepository(),
            PreferenceOptionsLoader(this),
            Injection.provideRemoteConfigRepository(),
            supportLoaderManager,
            profileDetailViewFragment
        )

        if (MiteFenApplication.INSTANCE.isTablet()) {
            profileDetailViewFragment.show(
                supportFragmentManager,
                "MyProfileDetailViewFragmentTag"
            )
        } else {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.slide_up_from_bottom,
                    R.anim.slide_down_from_top,
                    R.anim.slide_up_from_bottom,
                    R.anim.slide_down_from_top
                )
                .add(
                    R.id.rootView,
                    profileDetailViewFragment,
                    "MyProfileDetailViewFragmentTag"
                )
                .addToBackStack(null)
                .commit()
        }
    }

    // Video callbacks pass the model's tiles and positions unchanged to actions on the videos view
    // fragment.
    override fun onVideosTilesUpdated(videos: ArrayList<VideoTile>) {
        performActionOnFragment(OnVideosTilesUpdated(videos), "VideosViewFragmentTag")
    }

    override fun onVideosTilesAdded(videos: ArrayList<VideoTile>, i: Int, i1: Int) {
        performActionOnFragment(OnVideosTilesAdded(videos, i, i1), "VideosViewFragmentTag")
    }

    override fun onVideosError(error: String) {
        mainContent.showSnackbar(error, Snackbar.LENGTH_SHORT, null, null)
    }

    // Editorial callbacks pass the model's tiles and positions unchanged to actions on the
    // editorials view fragment.
    override fun onEditorialTilesUpdated(editorialTilesList: ArrayList<EditorialTile>) {
        performActionOnFragment(UpdateEditorialTilesAction(editorialTilesList), "EditorialsViewFragmentTag")
    }

    override fun onEditorialTilesAdded(editorials: ArrayList<EditorialTile>, i: Int, i1: Int) {
        performActionOnFragment(AddEditorialTilesAction(editorials, i, i1), "EditorialsViewFragmentTag")
    }

    override fun onEditorialsError(error: String) {
        mainContent.showSnackbar(error, Snackbar.LENGTH_SHORT, null, null)
    }

    // The receiver registered in onCreate is released before the base class tears down.
    override fun onDestroy() {
        unregisterReceiver(messageReceiver)
        super.onDestroy()
    }

    // Back first leaves any toolbar mode, then lets a fullscreen video on the videos or spotlight
    // page consume it, and only otherwise performs the normal back action.
    override fun onBackPressed() {
        actionMode?.finish()
        if (toolbarMode != TOOLBAR_MODE_DEFAULT) {
            setToolbarMode(TOOLBAR_MODE_DEFAULT)
            return
        }
        if (supportFragmentManager.findFragmentByTag("VideosViewFragmentTag") != null) {
            val videoPlaying = (supportFragmentManager
                .findFragmentByTag("VideosViewFragmentTag") as VideosViewFragment)
                .checkIfVideoIsPlayingInFullscreen()
            if (videoPlaying) {
                return
            }
        }
        if (supportFragmentManager.findFragmentByTag("SpotlightViewFragmentTag") != null) {
            val videoPlaying = (supportFragmentManager
                .findFragmentByTag("SpotlightViewFragmentTag") as SpotlightViewFragment)
                .checkIfVideoIsPlayingInFullscreen()
            if (videoPlaying) {
                return
            }
        }
        super.onBackPressed()
    }


    // Builds the seven pages; getItem registers a tab's model fragment under its model tag, and
    // destroyItem removes that model fragment again when the page is destroyed.
    inner class MiteFenHomeAdapter(val fm: FragmentManager) : TaggedFragmentStatePagerAdapter(fm) {

        /**
         * Registers the page's model fragment immediately, allowing state loss, so it exists
         * before the view fragment asks for data, then returns the view fragment; an index outside
         * 0..6 throws.
         */
        override fun getItem(i: Int): Fragment {
            return when (i) {
                0 -> {
                    fm.findFragmentOrAddNowWithStateLoss("SpotlightModel", SpotlightModelFragment.newInstance())
                    SpotlightViewFragment.newInstance()
                }
                1 -> {
                    fm.findFragmentOrAddNowWithStateLoss("MyRecipesModel", MyFoldersModelFragment.newInstance())
                    BrowseFoldersViewFragment.newInstance()
                }
                2 -> {
                    fm.findFragmentOrAddNowWithStateLoss("VideosModel", VideosModelFragment())
                    VideosViewFragment()
                }
                3 -> {
                    // The single editorialsCategory string serves as both the category's short URL
                    // and its title.
                    val category = EditorialCategory()
                    category.shortURL = editorialsCategory
                    category.title = editorialsCategory
                    fm.findFragmentOrAddNowWithStateLoss("EditorialsModel", EditorialsModelFragment.newInstance(category))
                    EditorialsViewFragment.newInstance(category)
                }
                // Page 4 has no model fragment; its presenter is created with the new inbox
                // fragment.
                4 -> {
                    val loader = MyProfileLoader(this@HomescreenActivity)
                    val repository = Injection.provideMyProfileRepository()
                    val inboxViewFragment = InboxViewFragment.newInstance()
                    MyProfileSummaryPresenter(
                        loader,
                        repository,
                        Injection.provideRemoteConfigRepository(),
                        supportLoaderManager,
                        inboxViewFragment
                    )
                    inboxViewFragment
                }
                // SortOrder is read from the intent and then removed, so only the first creation
                // of page 5 after the extra arrives uses it and later rebuilds fall back to 0.
                5 -> {
                    var groceryListSortOrder = 0
                    if (intent != null) {
                        groceryListSortOrder = intent.getIntExtra("SortOrder", 0)
                        intent.removeExtra("SortOrder")
                    }

                    fm.findFragmentOrAddNowWithStateLoss(
                        "GroceryListModel", GroceryListModelFragment.newInstance(
                            groceryListSortOrder
                        )
                    )
                    // Reading the lazy property starts the autocomplete loader before the grocery
                    // view appears.
                    autoSuggestLoader
                    GroceryListViewFragment.newInstance(groceryListSortOrder)
                }
                // The meal-planner view fragment is handed to the controller, which drives it from
                // then on.
                6 -> {
                    MealPlannerViewFragment.newInstance(selectedDate).also {
                        mealPlanController.viewFragment = it
                    }
                }
                else -> throw RuntimeException("No fragment available for the requested index.")
            }
        }

        /**
         * The titles are also used as analytics event categories in the search handlers.
         */
        override fun getPageTitle(i: Int): CharSequence? {
            return when (i) {
                0 -> this@HomescreenActivity.getString(R.string.title_spotlight)
                1 -> this@HomescreenActivity.getString(R.string.title_my_recipes)
                2 -> this@HomescreenActivity.getString(R.string.title_videos)
                3 -> this@HomescreenActivity.getString(R.string.title_editorials)
                4 -> this@HomescreenActivity.getString(R.string.title_activity)
                5 -> this@HomescreenActivity.getString(R.string.title_grocery_list)
                6 -> this@HomescreenActivity.getString(R.string.title_meal_planner)
                else -> null
            }
        }

        fun getCustomTabView(i: Int): View? {
            return if (i == 4) inboxTabView else null
        }

        // removes the tab's model fragment together with its view fragment
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
            val fragName = when (position) {
                0 -> "SpotlightModel"
                1 -> "MyRecipesModel"
                2 -> "VideosModel"
                3 -> "EditorialsModel"
                5 -> "GroceryListModel"
                else -> return
            }
            removeFragmentIfExists(fm, fragName)
        }

        /**
         * Seven pages; every page index switch in this class assumes 0 through 6.
         */
        override fun getCount(): Int {
            return 7
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed whenever the adapter is
         * notified, so all pages are rebuilt through getItem.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

        /**
         * These tags are the ones every performActionOnFragment call in the activity uses to reach
         * the view fragments, and onPageSelected uses them to find the page to resume or pause.
         */
        override fun getTag(position: Int): String? {
            return when (position) {
                0 -> "SpotlightViewFragmentTag"
                1 -> "MyRecipesViewFragmentTag"
                2 -> "VideosViewFragmentTag"
                3 -> "EditorialsViewFragmentTag"
                4 -> "ActivityViewFragmentTag"
                5 -> "GroceryListViewFragmentTag"
                6 -> "MealPlannerViewFragmentTag"
                else -> null
            }
        }

        /**
         * Only pages 0, 2 and 3 are resumed or paused by onPageSelected.
         */
        fun hasTabFragmentLifecycle(i: Int) = (i == 0 || i == 2 || i == 3)
    }

    // Moves to page 3 when it is not already the recorded page, then sends the category to the
    // editorials model and view fragments; a null category is passed on unchanged.
    fun setEditorialsCategory(category: EditorialCategory?) {
        if (HomescreenActivity.CURRENT_FRAGMENT_INDEX != 3) {
            viewpager.currentItem = 3
        }
        performActionOnFragment(
            SetEditorialsCategoryModel(category),
            "EditorialsModel"
        )
        performActionOnFragment(SetEditorialsCategoryView(category), "EditorialsViewFragmentTag")
    }
}
