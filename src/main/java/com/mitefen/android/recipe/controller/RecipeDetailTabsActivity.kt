/*
 * Shows a single recipe: a header with poster, rating and action buttons; a photo area; three tabs
 * (ingredients overview, preparation, nutrition); and an expandable action button menu for grocery
 * list, meal plan, folder and note. On first creation, onCreate adds headless model fragments for
 * the recipe, private notes and folders under fixed tags. The activity implements their listener
 * interfaces and relays each result to a view fragment found by tag through
 * performActionOnFragment. It also sends the view fragments' requests back to the models. The
 * recipe field is the shared state: it stays null until it comes from the intent or from
 * onRecipeUpdated, and that first arrival installs the pager adapter and fills the views. Gated
 * features ask authorizeFeatureAccess first, and upgrade screens report back through
 * onActivityResult, which matches request codes and replays the action the user started.
 */
package com.mitefen.android.recipe.controller

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.Toolbar
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.veldarix.android.sdk.ui.view.AaZoneView
import com.mitefen.android.HomescreenActivity
import com.mitefen.android.R
import com.mitefen.android.advertising.Targetable
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.base.BaseAdsActivity
import com.mitefen.android.base.RecyclerViewFragmentListener
import com.mitefen.android.base.TextEntryDialogFragment
import com.mitefen.android.base.WebViewActivity
import com.mitefen.android.grocerylist.view.GroceryListAddRecipeDialogFragment
import com.mitefen.android.image.BasePhotoUploadFragment
import com.mitefen.android.image.Injection
import com.mitefen.android.image.PhotoUploadFragment
import com.mitefen.android.mealplanner.controller.MealPlanController
import com.mitefen.android.mealplanner.model.MealPlanDay
import com.mitefen.android.mealplanner.model.MealPlannerModelFragment
import com.mitefen.android.mealplanner.model.api.MealPlanItem
import com.mitefen.android.mealplanner.view.MealPlannerAddDialogFragment
import com.mitefen.android.myrecipes.controller.FolderDetailActivity
import com.mitefen.android.myrecipes.model.BrowseFoldersModelFragment
import com.mitefen.android.myrecipes.model.FolderListItem
import com.mitefen.android.myrecipes.model.RecipesDatabaseModelFragment
import com.mitefen.android.myrecipes.model.api.Folder
import com.mitefen.android.myrecipes.view.BrowseFoldersAdapter
import com.mitefen.android.myrecipes.view.FolderSelectionBottomSheetFragment
import com.mitefen.android.network.utils.NetworkUtils
import com.mitefen.android.network.utils.VolleyUtils
import com.mitefen.android.notes.model.PrivateNotesModelFragment
import com.mitefen.android.notes.view.RecipeNotesViewFragment
import com.mitefen.android.recipe.model.RecipeModelFragment
import com.mitefen.android.recipe.model.RecipePhotoCameraPresenter
import com.mitefen.android.recipe.model.RecipeReviewModel
import com.mitefen.android.recipe.model.ReplyModel
import com.mitefen.android.recipe.model.api.Ingredient
import com.mitefen.android.recipe.model.api.NutritionInfo
import com.mitefen.android.recipe.model.api.PrivateNote
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.model.api.RecipeInfo
import com.mitefen.android.recipe.model.api.RecipeReview
import com.mitefen.android.recipe.model.api.Reply
import com.mitefen.android.recipe.view.NumberPickerDialogFragment
import com.mitefen.android.recipe.view.RecipeInstructionsViewFragment
import com.mitefen.android.recipe.view.RecipeNutritionViewFragment
import com.mitefen.android.recipe.view.RecipeOverviewViewFragment
import com.mitefen.android.recipe.view.RecipePhotoViewFragment
import com.mitefen.android.recipe.view.RecipeReviewAdapter
import com.mitefen.android.recipe.view.RecipeReviewBottomSheetDialogFragment
import com.mitefen.android.recipe.view.RecipeReviewDetailRecyclerViewDialogFragment
import com.mitefen.android.search.model.api.requests.PagingRequest
import com.mitefen.android.search.view.RecipeSearchResultsAdapter
import com.mitefen.android.social.UserProfileActivity
import com.mitefen.android.social.UserSnapshot
import com.mitefen.android.social.personalization.Injection as PersonalizationInjection
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.list.EndlessViewPagingListener
import com.mitefen.android.util.ui.Utils.convertDpToPixel
import com.mitefen.android.util.ui.dismissDialogFragment
import com.mitefen.android.util.ui.findFragmentByTag
import com.mitefen.android.util.ui.Utils.getBoolean
import com.mitefen.android.util.ui.Utils.getQuantityString
import com.mitefen.android.util.ui.Utils.isTablet
import com.mitefen.android.util.ui.load
import com.mitefen.android.util.ui.performActionOnFragment
import com.mitefen.android.util.ui.Utils.pulse
import com.mitefen.android.util.ui.removeFragmentIfExists
import com.mitefen.android.util.ui.Utils.setGone
import com.mitefen.android.util.ui.Utils.setInvisible
import com.mitefen.android.util.ui.Utils.setTextAndVisibility
import com.mitefen.android.util.ui.Utils.setVisible
import com.mitefen.android.util.ui.showSnackbar
import com.mitefen.android.util.ui.toolbarHeight
import com.mitefen.android.widgets.BottomSheetListener
import com.mitefen.android.widgets.KeyboardUtil
import com.mitefen.android.widgets.TaggedFragmentStatePagerAdapter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar

import icepick.State

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_recipe_detail_tabs.*

import org.joda.time.LocalDate

import timber.log.Timber

/**
 * Tags and back-stack names for the two overlays that can fill fullscreen_dialog_container on
 * phones. Each view tag names the fragment both when it is added and when it is found or popped
 * later. setHeightForToolbar tells the two overlays apart by PRIVATE_NOTES_VIEW_TAG, so the two
 * view tags must stay different from each other.
 */
private const val PRIVATE_NOTES_BACKSTACK_TAG = "PrivateNotesBackstackTag"
private const val PRIVATE_NOTES_VIEW_TAG = "PrivateNotesView"
private const val RECIPE_REVIEW_DETAIL_TAG = "RecipeReviewDetail"
private const val RECIPE_REVIEW_DETAIL_BACKSTACK_TAG = "RecipeReviewDetailTag"

/**
 * Implements the callback interfaces of its model fragments, view fragments, dialogs, adapters and
 * bottom sheets. Each callback from those collaborators lands here and is either handled on the
 * spot or passed on to another fragment by tag.
 */
class RecipeDetailTabsActivity : BaseAdsActivity(),
    RecipeModelFragment.RecipeModelListener,
    RecipeSearchResultsAdapter.OnRecipeClickedListener,
    RecipeOverviewViewFragment.RecipeOverviewViewListener,
    RecipeReviewBottomSheetDialogFragment.RecipeReviewViewListener,
    RecipeReviewAdapter.OnRecipeReviewClickedListener,
    RecipeNutritionViewFragment.RecipeNutritionViewListener,
    PrivateNotesModelFragment.PrivateNotesModelListener,
    RecipeNotesViewFragment.Listener,
    RecyclerViewFragmentListener,
    BrowseFoldersAdapter.OnFolderListItemClickedListener,
    BrowseFoldersModelFragment.BrowseFoldersModelListener,
    GroceryListAddRecipeDialogFragment.GroceryListAddDialogListener,
    RecipePhotoViewFragment.RecipePhotoViewListener,
    EndlessViewPagingListener.OnPagingEndReachedListener,
    NumberPickerDialogFragment.NumberPickerListener,
    RecipeInstructionsViewFragment.RecipeInstructionsViewListener,
    FolderSelectionBottomSheetFragment.FolderSelectionViewListener,
    BottomSheetListener,
    RecipeReviewDetailRecyclerViewDialogFragment.RecipeReviewDetailDialogListener,
    MealPlannerAddDialogFragment.MealPlannerAddListener,
    RecipesDatabaseModelFragment.MyRecipesDatabaseModelListener,
    MealPlannerModelFragment.MealPlannerModelListener,
    BasePhotoUploadFragment.Listener {

    /**
     * The fragment tags here must match both the tags used when each fragment is added or shown
     * and the ones the pager adapter's getTag returns. Every later performActionOnFragment or
     * findFragmentByTag lookup relies on these exact strings.
     */
    companion object {
        private const val CHANGE_SERVINGS_DIALOG_FRAGMENT_TAG = "ChangeServingsNumberPickerDialogFragmentTag"
        private const val NOTE_ENTRY_DIALOG_FRAGMENT_TAG = "NoteEntryDialogFragmentTag"
        private const val REVIEW_VIEW_FRAGMENT_TAG = "ReviewViewFragment"
        private const val RECIPE_MODEL_FRAGMENT_TAG = "RecipeModelFragmentTag"
        private const val PRIVATE_NOTES_MODEL_FRAGMENT_TAG = "PrivateNotesModelFragmentTag"
        private const val FOLDERS_MODEL_FRAGMENT_TAG = "FoldersModelTag"
        private const val RECIPE_PHOTO_FRAGMENT_TAG = "RecipePhotoFragmentTag"
        private const val ADD_PHOTO_DIALOG_FRAGMENT_TAG = "AddPhotoDialog"
        private const val FOLDER_SELECTION_VIEW_FRAGMENT_TAG = "FolderSelectionViewFragment"
        private const val OVERVIEW_VIEW_FRAGMENT_TAG = "OverviewViewFragmentTag"
        private const val INSTRUCTIONS_VIEW_FRAGMENT_TAG = "InstructionsViewFragmentTag"
        private const val NUTRITION_VIEW_FRAGMENT_TAG = "NutritionViewFragmentTag"

        /**
         * Intent and result extra keys. Callers that start this activity, and the upgrade screens
         * that return to onActivityResult, must use the same strings. REVIEW_ACTION is compared
         * with the intent's action, not read as an extra.
         */
        private const val ASSOCIATED_SEARCH_REQUEST_INTENT_KEY = "AssociatedSearchRequest"
        private const val RECIPE_INFO_INTENT_KEY = "RecipeInfoKey"
        private const val RECIPE_INTENT_KEY = "RecipeKey"
        private const val RECIPE_ID_INTENT_KEY = "RecipeId"
        private const val INITIAL_SERVINGS_INTENT_KEY = "InitServings"
        private const val REVIEW_ID_INTENT_KEY = "ReviewId"
        private const val REVIEW_ACTION = "review"
        private const val REVIEW_RATING = "ReviewRating"
        private const val SUBMIT_REVIEW_ON_UPGRADE_INTENT_KEY = "SubmitReviewOnUpgrade"
        private const val NOTE_TO_ADD_INTENT_KEY = "NoteToAdd"
        private const val FOLDER_NAME_UPGRADE_KEY = "FolderName"

        /**
         * Folder names compared with Folder.name. They decide whether a folder event redraws the
         * try-soon button, the favorite button, or neither.
         */
        private const val FOLDER_NAME_TRY_SOON = "Try"
        private const val FOLDER_NAME_FAVORITES = "Favorites"

        /**
         * Query parameter names used by addAuthenticationIfMiteFenUrl. The format string puts the
         * recipe's web URL first, so a web URL of "X" becomes "X/nutrition" in onInsightsClicked.
         */
        private const val TOKEN_QUERY_PARAMETER = "token"
        private const val RETURN_URL_QUERY_PARAMETER = "ReturnUrl"
        private const val NUTRITION_INSIGHTS_URL_FORMAT = "%1\$s/nutrition"

        private const val ANALYTICS_RECIPE_DETAIL = "Recipe Detail"
        private const val CATEGORY_RECIPE_DETAILS = "RecipeDetails"
        private const val ACTION_RECIPE_REVIEWS_CLICKED = "Reviews Clicked"
        private const val ACTION_FAB_GROCERY_LIST_CLICKED = "FAB Grocery List Clicked"
        private const val ACTION_FAB_MENU_PLANNER_CLICKED = "FAB Menu Planner Clicked"
        private const val ACTION_FAB_ADD_TO_FOLDER_CLICKED = "FAB Add to Folder Clicked"
        private const val ACTION_FAB_ADD_NOTE_CLICKED = "FAB Add Note Clicked"
        private const val ACTION_FAVORITE_CLICKED = "Tile Favorite Clicked"
        private const val ACTION_TRY_SOON_CLICKED = "Tile Try Soon Clicked"
        private const val ACTION_SHARED_RECIPE = "SharedRecipe"

        /**
         * Remote-config parameter names given to authorizeFeatureAccess. Each gated feature pairs
         * one of these with an upgrade request code, and onActivityResult matches that code to
         * resume the same feature.
         */
        private const val PROP_ADD_TO_MEAL_PLANNER_REQUIREMENT = "add_to_meal_planner_requirement"
        private const val PROP_ADD_NOTE_REQUIREMENT = "add_recipe_notes_requirement"
        private const val PROP_ADD_PHOTO_REQUIREMENT = "add_photo_to_recipe_requirement"
        private const val PROP_RECIPE_NUTRITION_REQUIREMENT = "recipe_nutrition_requirement"
    }

    @State @JvmField
    var recipeId: Int = 0
    /**
     * Search request that led here, read from the intent. getTargetableList adds it only when it
     * also implements Targetable.
     */
    @State
    private var associatedSearchRequest: PagingRequest? = null
    /**
     * Null until it comes from the intent or from onRecipeUpdated. Most handlers check it, and its
     * change from null to non-null in onRecipeUpdated is what installs the pager adapter.
     */
    @State
    private var recipe: RecipeDetail? = null
    /**
     * Recipe summary from the intent. It serves as a fallback source of the id and as the
     * targeting item while the full recipe is still null.
     */
    @State
    private var recipeInfo: RecipeInfo? = null
    /**
     * Host view for every snackbar. All callers go through mainContent?.let, so a callback that
     * arrives before onCreate sets it shows nothing.
     */
    var mainContent: CoordinatorLayout? = null
    /** Held here: queued behind the "adding" snackbar, Material holds it only weakly and a GC would lose it. */
    private var addedToMealPlanSnackbar: Snackbar? = null
    /**
     * One ACTION_SEND intent for the life of the activity. configureActionButtons resets its type
     * and extras on every recipe update, so the chooser carries the latest shareUrl.
     */
    private val shareIntent = Intent(Intent.ACTION_SEND)
    /**
     * Created on the first review submission, using the application context and the app-wide
     * request queue. Both onReviewAdded and the rate-recipe upgrade result use it.
     */
    private val recipeReviewModel: RecipeReviewModel by lazy { RecipeReviewModel(applicationContext, MiteFenApplication.INSTANCE.requestQueue) }
    /**
     * Created on first use. The meal planner button, the meal planner callbacks and the meal-plan
     * upgrade result share it.
     */
    internal val mealPlanController: MealPlanController by lazy { MealPlanController(this) }
    /**
     * Read through the application object rather than the activity, because field initializers run
     * before the activity has a context or resources. The tablet flag picks between the two zone
     * id strings.
     */
    override val adZoneResId: Int =
        if (getBoolean(MiteFenApplication.INSTANCE, R.bool.isTablet)) {
            R.string.veldarix_bannerad_tablet_zoneid
        } else R.string.veldarix_bannerad_zoneid
    override val adUnitSuffixResId: Int = R.string.recipe_display_ad_unit_id

    /**
     * Created on first use, only for sending replies from onRepliedToReview.
     */
    private val replyModel: ReplyModel by lazy { ReplyModel(applicationContext, MiteFenApplication.INSTANCE.requestQueue) }

    /**
     * On phones the notes view is added into fullscreen_dialog_container under a named back-stack
     * entry, so back or onCloseClicked removes it. On tablets it is shown as a dialog. Both paths
     * use PRIVATE_NOTES_VIEW_TAG, so the notes callbacks reach the fragment either way.
     */
    override fun onEditNotesClicked() {
        if (!isTablet(MiteFenApplication.INSTANCE)) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fullscreen_dialog_container, RecipeNotesViewFragment.newInstance(),
                    PRIVATE_NOTES_VIEW_TAG
                )
                .setCustomAnimations(
                    R.anim.slide_down_from_top,
                    R.anim.slide_up_from_bottom,
                    R.anim.slide_down_from_top,
                    R.anim.slide_up_from_bottom
                )
                .addToBackStack(PRIVATE_NOTES_BACKSTACK_TAG)
                .commit()
            // Pushes the container's top margin down by the status bar height for the notes
            // overlay.
            setHeightForToolbar(PRIVATE_NOTES_VIEW_TAG)
        } else {
            RecipeNotesViewFragment.newInstance()
                .show(supportFragmentManager, PRIVATE_NOTES_VIEW_TAG)
        }
    }

    /**
     * Opens the review thread view. With a review object it is built from that review and the
     * current recipe, which may still be null. Otherwise it is built from a review id and
     * recipeId, as the deep-link path in onCreate does. shouldFocusOnTextInput is true only from
     * the reply action.
     */
    private fun goToRecipeReviewDetail(
        reviewToScrollTo: RecipeReview? = null,
        reviewIdToScrollTo: String? = null,
        shouldFocusOnTextInput: Boolean
    ) {
        // Closes the reviews bottom sheet first, so the thread view does not open on top of it.
        dismissDialogFragment(this, REVIEW_VIEW_FRAGMENT_TAG)
        val dialogFragment = when {
            reviewToScrollTo != null -> RecipeReviewDetailRecyclerViewDialogFragment.newInstance(
                reviewToScrollTo, recipe, shouldFocusOnTextInput
            )
            else -> RecipeReviewDetailRecyclerViewDialogFragment.newInstance(
                reviewIdToScrollTo, recipeId, shouldFocusOnTextInput
            )
        }
        // Same phone and tablet split as onEditNotesClicked. Phones get a back-stack overlay and
        // tablets a dialog, both under RECIPE_REVIEW_DETAIL_TAG so onRecipeUpdated and
        // getBottomSheetCallback can reach it.
        if (!isTablet(MiteFenApplication.INSTANCE)) {
            supportFragmentManager.beginTransaction()
                .add(
                    R.id.fullscreen_dialog_container, dialogFragment, RECIPE_REVIEW_DETAIL_TAG
                )
                .setCustomAnimations(
                    R.anim.slide_down_from_top,
                    R.anim.slide_up_from_bottom,
                    R.anim.slide_down_from_top,
                    R.anim.slide_up_from_bottom
                )
                .addToBackStack(RECIPE_REVIEW_DETAIL_BACKSTACK_TAG)
                .commit()
            // Sets the container's top margin to 0, which clears any status-bar offset the notes
            // overlay left behind.
            setHeightForToolbar(RECIPE_REVIEW_DETAIL_TAG)
        } else {
            dialogFragment.show(supportFragmentManager, RECIPE_REVIEW_DETAIL_TAG)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recipe_detail_tabs)
        mainContent = findViewById(R.id.main_content)
        // FLAG_KEEP_SCREEN_ON stops the display from sleeping while this window is visible. The
        // transparent status bar lets the header draw beneath it.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.statusBarColor = Color.TRANSPARENT
        // Intent parsing and fragment creation happen only on first creation. After recreation the
        // fragment manager restores the model and photo fragments, and adding them again would
        // give duplicates under the same tags.
        if (savedInstanceState == null) {
            // The extra is read as a plain Parcelable and then cast, so an extra of another
            // Parcelable type under this key would make the cast throw.
            associatedSearchRequest =
                intent.getParcelableExtra<Parcelable>(ASSOCIATED_SEARCH_REQUEST_INTENT_KEY) as PagingRequest?
            recipeInfo = intent.getParcelableExtra(RECIPE_INFO_INTENT_KEY)
            recipe = intent.getParcelableExtra(RECIPE_INTENT_KEY)
            // Id precedence: full recipe, then summary, then the int extra, which defaults to -1.
            // For example, with no recipe and no summary and RecipeId = 0, recipeId is 0 and the
            // check below finishes the activity.
            recipeId = recipe?.id ?: recipeInfo?.id ?: intent.getIntExtra(RECIPE_ID_INTENT_KEY, -1)
            // Returns straight after finish(), so no fragments are added and none of the view
            // setup below runs.
            if (recipeId <= 0) {
                finish()
                return
            }
            // Defaults to 0.0 when the caller passed no servings. The value is handed unchanged to
            // the recipe model fragment.
            val initialServings = intent.getDoubleExtra(INITIAL_SERVINGS_INTENT_KEY, 0.0)
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            // The video's image is preferred over the main image. When only an id is known, both
            // are null and the photo fragment starts with just recipeId.
            val image = recipe?.getVideoImage() ?: recipe?.mainImage
            fragmentTransaction.apply {
                add(
                    R.id.recipe_photo_container,
                    RecipePhotoViewFragment.newInstance(
                        image,
                        recipe?.images,
                        recipe?.video != null,
                        recipe?.video,
                        recipeId
                    ),
                    RECIPE_PHOTO_FRAGMENT_TAG
                )
                // A known recipe is handed to the model fragment whole. Otherwise it gets only the
                // id, and the recipe arrives later through onRecipeUpdated, which treats that
                // first arrival specially.
                if (recipe != null) {
                    add(
                        RecipeModelFragment.newInstance(recipe!!, initialServings),
                        RECIPE_MODEL_FRAGMENT_TAG
                    )
                } else {
                    add(
                        RecipeModelFragment.newInstance(recipeId, initialServings),
                        RECIPE_MODEL_FRAGMENT_TAG
                    )
                }
                // The notes and folder model fragments are added without a container, so they have
                // no view and serve only as data holders that call back into this activity.
                add(
                    PrivateNotesModelFragment.newInstance(recipeId),
                    PRIVATE_NOTES_MODEL_FRAGMENT_TAG
                )
                add(
                    BrowseFoldersModelFragment.newInstance(),
                    FOLDERS_MODEL_FRAGMENT_TAG
                )
            }.commit()
            // A launch with the review action opens the reviews bottom sheet right away.
            if (intent.action != null && REVIEW_ACTION == intent.action) {
                showReviewsBottomSheet()
            }

            // A non-empty review id extra opens that review's thread without focusing the reply
            // field. Null and empty ids are both ignored.
            val reviewId = intent.getStringExtra(REVIEW_ID_INTENT_KEY)
            if (!reviewId.isNullOrEmpty()) {
                goToRecipeReviewDetail(reviewIdToScrollTo = reviewId, shouldFocusOnTextInput = false)
            }
        } else {
            // On recreation only, the restored recipe model fragment gets the refresh action
            // before the request action below.
            performActionOnFragment(OnCreateRefreshRecipeAction, RECIPE_MODEL_FRAGMENT_TAG)
        }

        // Runs on both paths, so the model fragment is asked for the recipe on every onCreate that
        // gets this far.
        performActionOnFragment(OnCreateRequestRecipeAction, RECIPE_MODEL_FRAGMENT_TAG)

        toolbar.setNavigationOnClickListener {
            IntentUtils.navigateUp(this)
        }
        // Empty until the recipe is known. setRecipeHeader sets the real title later, through
        // toolbarTitle and the action bar.
        toolbar.title = recipe?.title ?: ""
        // With three pages, a limit of 2 keeps every tab fragment alive from any position, so
        // actions aimed at a tab's tag find it even when that tab is not next to the current one.
        viewpager.offscreenPageLimit = 2
        // The adapter is installed only when the recipe is known, because getItem builds each tab
        // from recipe fields. Without it the action menu is hidden, until updateViews shows it
        // again after onRecipeUpdated installs the adapter.
        recipe?.let {
            viewpager.adapter = RecipeDetailFragmentPagerAdapter(supportFragmentManager)
            updateViews(it)
        } ?: hideFabForever()
        // setupWithViewPager also follows later adapter changes, so the adapter set in
        // onRecipeUpdated still fills the tabs even though it arrives after this call.
        tabs.setupWithViewPager(viewpager)

        // Tapping the rating opens the same reviews sheet as the review launch action, and logs an
        // event first.
        ratingView.setOnClickListener {
            Analytics.trackEvent(
                CATEGORY_RECIPE_DETAILS,
                ACTION_RECIPE_REVIEWS_CLICKED
            )
            showReviewsBottomSheet()
        }
        setupAddFloatingActionButtons()
        // If a photo upload dialog already exists under its tag, for example one the fragment
        // manager restored, a fresh RecipePhotoCameraPresenter is built for it with the current
        // recipe. Nothing is built while recipe is null.
        performActionOnFragment<PhotoUploadFragment, Unit>({ fragment ->
            recipe?.let {
                RecipePhotoCameraPresenter(
                    Injection.provideImageRepository(),
                    fragment, it
                )
            }
        }, ADD_PHOTO_DIALOG_FRAGMENT_TAG)
        // onRecipeUpdated calls this again on the first recipe delivery, with an empty first
        // argument and true as the second.
        initVeldaRix(
            "100864",
            false,
            "RECIPE DETAILS ACTIVITY - ON START"
        )
    }

    /**
     * Returns appToolbar, which is a different view from the toolbar given the navigation listener
     * in onCreate.
     */
    override fun getToolbar(): Toolbar {
        return appToolbar
    }

    /**
     * Holds at most two entries: the full recipe when present, otherwise the summary, then the
     * search request if it is Targetable. For example, with recipe null, recipeInfo set and a
     * request that is not Targetable, the list is just [recipeInfo].
     */
    override fun getTargetableList(): List<Targetable> {
        val list = ArrayList<Targetable>()
        recipe?.let { list.add(it) } ?: recipeInfo?.let { list.add(it) }
        val searchRequest = associatedSearchRequest
        if (searchRequest is Targetable)
            list.add(searchRequest)
        return list
    }

    /**
     * Action label shared by the added-to-folder and removed-from-folder snackbars.
     */
    private fun getFolderActionText(): String {
        return getString(R.string.added_to_folder_view_folder)
    }

    /**
     * The ad view is looked up by id on each call and gets the same start and stop calls as the
     * activity.
     */
    override fun onStart() {
        super.onStart()
        val view = findViewById<AaZoneView>(R.id.publisherVeldaRixView)
        view.onStart()
    }

    override fun onStop() {
        super.onStop()
        val view = findViewById<AaZoneView>(R.id.publisherVeldaRixView)
        view.onStop()
    }

    /**
     * Screen view is logged on every resume, including a return from another screen.
     */
    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(ANALYTICS_RECIPE_DETAIL)
    }

    /**
     * The tag check stops a second sheet from stacking when the rating is tapped again, or when
     * onCreate and onActivityResult both ask for it.
     */
    private fun showReviewsBottomSheet() {
        supportFragmentManager.run {
            if (findFragmentByTag(REVIEW_VIEW_FRAGMENT_TAG) == null) {
                RecipeReviewBottomSheetDialogFragment.newInstance(recipeId)
                    .show(this, REVIEW_VIEW_FRAGMENT_TAG)
            }
        }
    }

    /**
     * Opened from the folder button and again after a successful folder upgrade. Its tag is what
     * routes folder list requests and list changes to it.
     */
    private fun showFoldersBottomSheet() {
        FolderSelectionBottomSheetFragment.newInstance()
            .show(supportFragmentManager, FOLDER_SELECTION_VIEW_FRAGMENT_TAG)
    }

    /**
     * Each menu button logs an event and unchecks addButton first, collapsing the menu before its
     * action runs.
     */
    private fun setupAddFloatingActionButtons() {
        addToGroceryListButton.setOnClickListener {
            Analytics.trackEvent(
                CATEGORY_RECIPE_DETAILS,
                ACTION_FAB_GROCERY_LIST_CLICKED
            )
            addButton.isChecked = false
            // Grocery list adding goes through the model fragment. Its outcome arrives at
            // onAddedToGroceryList, onGroceryListActionFailed or onIngredientSectionsRequired.
            performActionOnFragment(AddGroceryListAction(this), RECIPE_MODEL_FRAGMENT_TAG)
        }
        addToMealPlannerButton.setOnClickListener {
            Analytics.trackEvent(
                CATEGORY_RECIPE_DETAILS,
                ACTION_FAB_MENU_PLANNER_CLICKED
            )
            addButton.isChecked = false
            // Does nothing until the recipe is loaded. The captured recipe and today's date go to
            // the controller only when access is granted. Otherwise the base-class account or Pro
            // flow is started with the meal-plan request code, which onActivityResult matches to
            // start the same add.
            recipe?.let { recipeForPlanner ->
                PersonalizationInjection.provideRemoteConfigRepository()
                    .authorizeFeatureAccess(
                        PROP_ADD_TO_MEAL_PLANNER_REQUIREMENT,
                        object : MiteFenAccountUtils.AuthorizationListener {
                            override fun onAccountRequired(remoteConfigParameterString: String) {
                                this@RecipeDetailTabsActivity.onAccountRequired(
                                    R.integer.add_to_meal_plan_upgrade_required,
                                    Intent()
                                )
                            }

                            override fun onProRequired(remoteConfigParameterString: String) {
                                this@RecipeDetailTabsActivity.onProRequired(
                                    R.integer.add_to_meal_plan_upgrade_required,
                                    remoteConfigParameterString,
                                    Intent()
                                )
                            }

                            override fun onAuthorized(remoteConfigParameterString: String) {
                                mealPlanController.startAddToMealPlan(recipeForPlanner, LocalDate.now())
                            }
                        }
                    )
            }
        }
        addToFolderButton.setOnClickListener {
            Analytics.trackEvent(
                CATEGORY_RECIPE_DETAILS,
                ACTION_FAB_ADD_TO_FOLDER_CLICKED
            )
            addButton.isChecked = false
            showFoldersBottomSheet()
        }
        addNoteButton.setOnClickListener {
            Analytics.trackEvent(
                CATEGORY_RECIPE_DETAILS,
                ACTION_FAB_ADD_NOTE_CLICKED
            )
            addButton.isChecked = false
            // Unlike the meal planner button, adding a note is not tied to the recipe being
            // loaded. When access is granted, the empty add-note dialog opens.
            PersonalizationInjection.provideRemoteConfigRepository()
                .authorizeFeatureAccess(
                    PROP_ADD_NOTE_REQUIREMENT,
                    object : MiteFenAccountUtils.AuthorizationListener {
                        override fun onAccountRequired(remoteConfigParameterString: String) {
                            this@RecipeDetailTabsActivity.onAccountRequired(
                                R.integer.add_note_upgrade_required,
                                Intent()
                            )
                        }

                        override fun onProRequired(remoteConfigParameterString: String) {
                            this@RecipeDetailTabsActivity.onProRequired(
                                R.integer.add_note_upgrade_required,
                                remoteConfigParameterString,
                                Intent()
                            )
                        }

                        override fun onAuthorized(remoteConfigParameterString: String) {
                            showAddNoteDialog()
                        }
                    }
                )
        }
        // Size the collapsing toolbar to hold the header and the action buttons
        val favoriteTopMargin = (favoriteButton.layoutParams as ViewGroup.MarginLayoutParams).topMargin
        // Height = top part + 4 × 24dp + 3 × share button height + 6 × its top padding + 4 × the
        // favorite button's top margin. The top part is twice the toolbar height on phones and
        // calculateTabletHeightForToolbar on tablets. For example, toolbar 168px, 24dp = 72px,
        // button 144px, padding 24px and margin 24px give 336 + 288 + 432 + 144 + 96 = 1296px on a
        // phone.
        if (isTablet(MiteFenApplication.INSTANCE)) {
            collapsingToolbar.layoutParams.height =
                calculateTabletHeightForToolbar() + convertDpToPixel(this, 24f) * 4 + shareButton.height * 3 + shareButton.paddingTop * 6 + favoriteTopMargin * 4
        } else {
            collapsingToolbar.layoutParams.height = toolbarHeight * 2 + convertDpToPixel(this, 24f) * 4 + shareButton.height * 3 + shareButton.paddingTop * 6 + favoriteTopMargin * 4
        }

    }

    /**
     * Takes 59% of the display width in portrait and of the height in landscape, truncated by
     * toInt. A 1600 × 2560 portrait screen gives 1600 × 0.59 = 944px, and a 2560 × 1600 landscape
     * screen also gives 944px.
     */
    private fun calculateTabletHeightForToolbar() : Int {
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        val height = if (resources.configuration.orientation
            == Configuration.ORIENTATION_PORTRAIT){
            metrics.widthPixels
        } else {
            metrics.heightPixels
        }

        return (height*0.59).toInt()
    }

    /**
     * Only sets GONE. showFabNormally in updateViews undoes it once a recipe is shown.
     */
    private fun hideFabForever() {
        expandableFabLayout.visibility = View.GONE
    }

    private fun showFabNormally() {
        expandableFabLayout.visibility = View.VISIBLE
    }

    /**
     * The first delivery, when the stored recipe was null, refreshes the display ad,
     * re-initialises the ad view and installs the pager adapter. The field is assigned before the
     * adapter is built because getItem reads it. Later deliveries instead clear isVideoLoaded on
     * the new object. Both paths then update an open review thread and refresh every view.
     */
    override fun onRecipeUpdated(recipe: RecipeDetail) {
        val isFirstDataFetch = this.recipe == null
        this.recipe = recipe
        if(isFirstDataFetch) {
            invalidateDisplayAdUnit(0)
            initVeldaRix("", true, "RECIPE DETAIL - onRecipeUpdated")
            viewpager.adapter = RecipeDetailFragmentPagerAdapter(supportFragmentManager)
        } else {
            recipe.isVideoLoaded = false
        }
        performActionOnFragment(RecipeUpdated(recipe), RECIPE_REVIEW_DETAIL_TAG)
        updateViews(recipe)
    }

    /**
     * Only the notes overlay gets a top margin equal to the status bar height. Every other tag
     * resets the margin to 0. The layout params are assigned back so the change takes effect.
     */
    internal fun setHeightForToolbar(fragmentTag: String) : Unit{
        val params = fullscreen_dialog_container.layoutParams as RelativeLayout.LayoutParams
        if(fragmentTag == PRIVATE_NOTES_VIEW_TAG) {
            params.setMargins(params.leftMargin, calculateStatusBarHeight(), params.rightMargin, params.bottomMargin)
            fullscreen_dialog_container.layoutParams = params
        }else{
            params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin)
            fullscreen_dialog_container.layoutParams = params
        }
    }

    /**
     * Returns the top edge of the window's visible frame, which is where the status bar ends.
     */
    private fun calculateStatusBarHeight() : Int{
        val r = Rect()
        window.decorView.getWindowVisibleDisplayFrame(r)
        return r.top
    }

    /**
     * Hides the loading view, fills the header and buttons, shows the menu and photo area, then
     * pushes the recipe to the instructions, photo, overview and nutrition fragments by their
     * tags.
     */
    private fun updateViews(recipe: RecipeDetail) {
        loadingView.visibility = View.GONE
        setRecipeHeader(recipe)
        configureActionButtons(recipe)
        showFabNormally()
        findViewById<FrameLayout>(R.id.recipe_photo_container).visibility = View.VISIBLE
        performActionOnFragment(InstructionsUpdated(recipe), INSTRUCTIONS_VIEW_FRAGMENT_TAG)
        performActionOnFragment(PhotosUpdated(recipe, this), RECIPE_PHOTO_FRAGMENT_TAG)
        performActionOnFragment(RecipeDetailTabsActivityUpdateViewsOverview(recipe), OVERVIEW_VIEW_FRAGMENT_TAG)
        performActionOnFragment(RecipeDetailTabsActivityUpdateViewsNutrition(recipe), NUTRITION_VIEW_FRAGMENT_TAG)
    }

    /**
     * Returns early when the poster name view is missing from the inflated layout, and then leaves
     * the title and rating untouched as well.
     */
    private fun setRecipeHeader(recipe: RecipeDetail) {
        if (recipePosterName == null)
            return
        val starText = getString(R.string.review_count_text, recipe.reviewCount)
        toolbarTitle.text = recipe.title
        supportActionBar?.title = recipe.title
        ratingView.rating = recipe.starRating
        reviewCountText.text = starText
        recipePosterName.setOnClickListener { onUserClicked(recipe.poster) }
        // With no poster, the name and avatar become INVISIBLE and keep their space. With a
        // poster, the avatar is removed entirely when the photo URL is null or empty.
        if (recipe.poster == null) {
            setInvisible(recipePosterName)
            setInvisible(avatar)
        } else {
            setTextAndVisibility(recipePosterName, recipe.poster.toString(), View.INVISIBLE)
            if (recipe.poster.photo.photoUrl.isNullOrEmpty())
                setGone(avatar)
            else
                avatar.load(recipe.poster.photo)
            recipePosterName.setOnClickListener { onUserClicked(recipe.poster) }
        }
    }

    /**
     * Each call re-binds every listener to this recipe instance, so later clicks act on the latest
     * object from updateViews. Favorite and try-soon flip the flag and icon at once, then ask the
     * model to add or remove. A failure comes back to onFolderOperationFailed, which redraws from
     * the recipe's flag.
     */
    private fun configureActionButtons(recipe: RecipeDetail) {
        // Favorite setup
        favoriteButton.setImageDrawable(
            if (recipe.isFavorite)
                ContextCompat.getDrawable(favoriteButton.context, R.drawable.ic_favorite_red_shadow_48dp)
            else
                ContextCompat.getDrawable(favoriteButton.context, R.drawable.ic_favorite)
        )
        favoriteButton.setOnClickListener {
            Analytics.trackEvent(
                CATEGORY_RECIPE_DETAILS,
                ACTION_FAVORITE_CLICKED
            )
            recipe.isFavorite = !recipe.isFavorite
            favoriteButton.setImageDrawable(
                if (recipe.isFavorite)
                    ContextCompat.getDrawable(favoriteButton.context, R.drawable.ic_favorite_red_shadow_48dp)
                else
                    ContextCompat.getDrawable(favoriteButton.context, R.drawable.ic_favorite)
            )
            if (recipe.isFavorite) {
                // The pulse plays only when the recipe is being added, and onFolderOperationFailed
                // cancels it if still running.
                pulse(favoriteButton)
                performActionOnFragment(ConfigureActionButtonsAddFavorite, RECIPE_MODEL_FRAGMENT_TAG)
            } else {
                performActionOnFragment(ConfigureActionButtonsRemoveFavorite, RECIPE_MODEL_FRAGMENT_TAG)
            }
        }

        // Make Soon setup
        tryButton.setImageDrawable(
            if (recipe.isTrySoon)
                ContextCompat.getDrawable(tryButton.context, R.drawable.ic_bookmark_red_shadow_48dp)
            else
                ContextCompat.getDrawable(tryButton.context, R.drawable.ic_try)
        )
        tryButton.setOnClickListener {
            Analytics.trackEvent(
                CATEGORY_RECIPE_DETAILS,
                ACTION_TRY_SOON_CLICKED
            )
            recipe.isTrySoon = !recipe.isTrySoon
            tryButton.setImageDrawable(
                if (recipe.isTrySoon)
                    ContextCompat.getDrawable(tryButton.context, R.drawable.ic_bookmark_red_shadow_48dp)
                else
                    ContextCompat.getDrawable(tryButton.context, R.drawable.ic_try)
            )
            if (recipe.isTrySoon) {
                pulse(tryButton)
                performActionOnFragment(ConfigureActionButtonsAddTry, RECIPE_MODEL_FRAGMENT_TAG)
            } else {
                performActionOnFragment(ConfigureActionButtonsRemoveTry, RECIPE_MODEL_FRAGMENT_TAG)
            }
        }

        // Share setup
        shareIntent.type = "text/plain"
        // title here is the activity's own title property, not recipe.title.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        shareIntent.putExtra(Intent.EXTRA_TEXT, recipe.shareUrl)
        // When no installed app can handle the plain-text send intent, the share button is hidden
        // and its listener removed. Otherwise it opens a chooser.
        if (!IntentUtils.hasResolution(this, shareIntent)) {
            setGone(shareButton)
            shareButton.setOnClickListener(null)
        } else {
            setVisible(shareButton)

            shareButton.setOnClickListener {
                Analytics.trackEvent(
                    CATEGORY_RECIPE_DETAILS,
                    ACTION_SHARED_RECIPE
                )
                val shareTitle = getString(R.string.recipe_share_via_title)
                startAppReviewableActivity(Intent.createChooser(shareIntent, shareTitle))
            }
        }

        // Add Photo setup
        addPhotoButton.setOnClickListener {
            // On access, a new upload dialog and its presenter are built together from this
            // recipe, and the dialog is shown under the tag that onCreate, onCompleted and
            // onAccessDenied look up. On denial, the upgrade flow carries the photo request code,
            // which makes onActivityResult click this button again.
            PersonalizationInjection.provideRemoteConfigRepository()
                .authorizeFeatureAccess(
                    PROP_ADD_PHOTO_REQUIREMENT,
                    object : MiteFenAccountUtils.AuthorizationListener {
                        override fun onAccountRequired(remoteConfigParameterString: String) {
                            this@RecipeDetailTabsActivity.onAccountRequired(
                                R.integer.add_photo_upgrade_required,
                                Intent()
                            )
                        }

                        override fun onProRequired(remoteConfigParameterString: String) {
                            this@RecipeDetailTabsActivity.onProRequired(
                                R.integer.add_photo_upgrade_required,
                                remoteConfigParameterString,
                                Intent()
                            )
                        }

                        override fun onAuthorized(remoteConfigParameterString: String) {
                            val photoUploadFragment = PhotoUploadFragment()
                            RecipePhotoCameraPresenter(
                                Injection.provideImageRepository(),
                                photoUploadFragment, recipe
                            )
                            photoUploadFragment.show(supportFragmentManager, ADD_PHOTO_DIALOG_FRAGMENT_TAG)
                        }
                    }
                )
        }

        // Print Recipe setup
        printRecipeButton.setOnClickListener {
            // The custom tab's toolbar uses the app's brand red colour resource.
            val customTabIntentBuilder = CustomTabsIntent.Builder()
            customTabIntentBuilder.setToolbarColor(ContextCompat.getColor(this, R.color.big_oven_red))
            val customTabsIntent = customTabIntentBuilder.build()
            // Opened through addAuthenticationIfMiteFenUrl so the custom tab lands on the print
            // page as the signed-in user.
            openCustomTab(customTabsIntent, addAuthenticationIfMiteFenUrl(Uri.parse(getRecipePrintUrl())))
        }
    }

    /**
     * Returns the URI unchanged when it is null, has no host, or its host matches neither of the
     * two names compared case-insensitively. A match is rewritten to the account/mobileredirect
     * page, carrying the web auth token and the original path as ReturnUrl. The query and fragment
     * are not copied.
     */
    private fun addAuthenticationIfMiteFenUrl(recipeUri: Uri?): Uri? {
        var returnUri = recipeUri
        if (recipeUri != null && recipeUri.host != null) {
            val hostName = recipeUri.host
            if(hostName?.equals("www.mitefen.com", true) == true || hostName?.equals("mitefen.com", true) == true ) {
                val authToken = VolleyUtils.getWebAuthToken()
                val queryParams = HashMap<String, String?>()
                queryParams[TOKEN_QUERY_PARAMETER] = authToken
                queryParams[RETURN_URL_QUERY_PARAMETER] = recipeUri.path
                val authenticatedUrl = NetworkUtils.getMiteFenUrlWithParams("account/mobileredirect", queryParams, 1)
                returnUri = Uri.parse(authenticatedUrl)
            }
        }
        return returnUri
    }

    /**
     * Appends "/print?resizeTo=1" to the recipe's web URL, so a web URL of "X" becomes
     * "X/print?resizeTo=1".
     */
    private fun getRecipePrintUrl(): String {
        return StringBuilder().append(recipe?.webURL).append("/print?resizeTo=1").toString()
    }

    /**
     * The indefinite snackbar stays until its OK button is tapped, and that tap finishes the
     * activity.
     */
    override fun onRecipeUnavailable(errorCode: Int, error: String) {
        loadingView?.let { setGone(it) }
        mainContent?.let { it.showSnackbar(error, Snackbar.LENGTH_INDEFINITE, getString(R.string.button_ok), { finish() }) }
    }

    /**
     * Forwards to the recipe model whatever the tag, since only the model fragment pages here.
     */
    override fun onPagingEndReached(tag: String) {
        performActionOnFragment(RecipeDetailTabsActivityOnPagingEndReached, RECIPE_MODEL_FRAGMENT_TAG)
    }

    /**
     * Shows the error, then for the try-soon or favorite folder cancels any running pulse and
     * redraws that button from the recipe's current flag. Any other folder name only gets the
     * snackbar.
     */
    override fun onFolderOperationFailed(folderName: String, error: String) {
        mainContent?.let { it.showSnackbar(error) }
        when {
            folderName == FOLDER_NAME_TRY_SOON -> {
                if (tryButton.animation != null) tryButton.animation.cancel()
                tryButton.setImageDrawable(ContextCompat.getDrawable(this,
                    if (recipe != null && recipe!!.isTrySoon) R.drawable.ic_bookmark_red_shadow_48dp else R.drawable.ic_try))
            }
            folderName == FOLDER_NAME_FAVORITES -> {
                if (favoriteButton.animation != null) favoriteButton.animation.cancel()
                favoriteButton.setImageDrawable(ContextCompat.getDrawable(this,
                    if (recipe != null && recipe!!.isFavorite) R.drawable.ic_favorite_red_shadow_48dp else R.drawable.ic_favorite))
            }
        }
    }

    /**
     * The error goes to the folder selection sheet so it can show it there.
     */
    override fun onFolderNameInvalid(folderName: String, error: String) {
        performActionOnFragment(RecipeDetailTabsActivityOnFolderNameInvalid(error), FOLDER_SELECTION_VIEW_FRAGMENT_TAG)
    }

    override fun onGroceryListActionFailed(error: String) {
        mainContent?.let { it.showSnackbar(error, Snackbar.LENGTH_LONG) }
    }

    /**
     * The snackbar action restarts the home screen in a new, cleared task, passing the tab index
     * and sort order extras and asking for the app review prompt.
     */
    override fun onAddedToGroceryList() {
        mainContent?.let {
            it.showSnackbar(getString(R.string.recipe_added_to_grocery_list), Snackbar.LENGTH_LONG,
                getString(R.string.recipe_added_view_grocery_list), {
                    val intent = Intent(this, HomescreenActivity::class.java)
                    intent.putExtra("InitTabIndex", 5)
                    intent.putExtra("SortOrder", 1)
                    intent.putExtra(BaseActivity.SHOW_APP_REVIEW_PROMPT_ON_CREATION, true)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                })
        }
    }

    override fun onRemovedFromGroceryList() {
        mainContent?.let { it.showSnackbar(getString(R.string.recipe_removed_from_grocery_list), Snackbar.LENGTH_LONG) }
    }

    /**
     * Replaces the stored recipe with the model's copy before redrawing, so the icon reflects the
     * new folder membership. The snackbar action opens that folder's screen.
     */
    override fun onAddedToFolder(recipeDetail: RecipeDetail, folder: Folder) {
        Timber.i("Received notice that recipe was added to folder.")
        this.recipe = recipeDetail
        updateFolderIcons(folder.name)
        mainContent?.let {
            it.showSnackbar(
                getString(R.string.added_to_folder_confirmation, folder.toString()),
                Snackbar.LENGTH_LONG,
                getFolderActionText(),
                getFolderActionOnClickListener(folder)
            )
        }
    }

    /**
     * Builds a fresh listener per folder. It opens the folder detail screen with that folder and
     * asks for the app review prompt.
     */
    private fun getFolderActionOnClickListener(folder: Folder): View.OnClickListener = View.OnClickListener {
        val intent = Intent(this@RecipeDetailTabsActivity, FolderDetailActivity::class.java)
        intent.putExtra(FolderDetailActivity.FOLDER_KEY, folder)
        intent.putExtra(BaseActivity.SHOW_APP_REVIEW_PROMPT_ON_CREATION, true)
        startActivity(intent)
    }

    override fun onRemovedFromFolder(recipeDetail: RecipeDetail, folder: Folder) {
        this.recipe = recipeDetail
        updateFolderIcons(folder.name)
        mainContent?.let {
            // The try-soon folder is named with the localised try-soon string in lowercase. Every
            // other folder uses its toString.
            val folderName = if (folder.name == FOLDER_NAME_TRY_SOON) getString(R.string.search_try_soon).lowercase(Locale.getDefault()) else folder.toString()
            it.showSnackbar(getString(R.string.removed_confirmation, folderName), Snackbar.LENGTH_LONG,
                getFolderActionText(),
                getFolderActionOnClickListener(folder)
            )
        }
    }

    /**
     * Only the favorites and try-soon folders map to header buttons. Any other name, or a null
     * recipe, changes nothing.
     */
    private fun updateFolderIcons(folderName: String?) {
        var favoriteDrawable: Drawable? = null
        var tryDrawable: Drawable? = null
        if (recipe != null) {
            when {
                folderName == FOLDER_NAME_FAVORITES -> {
                    if (recipe!!.isFavorite)
                        favoriteDrawable =
                            ContextCompat.getDrawable(this, R.drawable.ic_favorite_red_shadow_48dp)
                    else
                        favoriteDrawable = ContextCompat.getDrawable(this, R.drawable.ic_favorite)
                    favoriteButton.setImageDrawable(favoriteDrawable)
                }
                folderName == FOLDER_NAME_TRY_SOON -> {
                    if (recipe!!.isTrySoon)
                        tryDrawable =
                            ContextCompat.getDrawable(this, R.drawable.ic_bookmark_red_shadow_48dp)
                    else
                        tryDrawable = ContextCompat.getDrawable(this, R.drawable.ic_try)
                    tryButton.setImageDrawable(tryDrawable)
                }
            }
        }
    }

    /**
     * Related recipe results and errors are passed straight to the overview tab.
     */
    override fun onRelatedRecipesUpdated(relatedRecipes: ArrayList<RecipeInfo>) {
        performActionOnFragment(RelatedRecipesUpdated(relatedRecipes), OVERVIEW_VIEW_FRAGMENT_TAG)
    }

    override fun onRelatedRecipesError(errorCode: Int) {
        performActionOnFragment(RelatedRecipesError, OVERVIEW_VIEW_FRAGMENT_TAG)
    }

    /**
     * Opens another copy of this activity for the tapped recipe, passing the summary. It also
     * copies the current intent's parent-class extra, so the new copy gets the same parent.
     */
    override fun onRecipeClicked(recipe: RecipeInfo) {
        val intent = Intent(this, RecipeDetailTabsActivity::class.java)
        if (getIntent() != null) {
            intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, getIntent().getSerializableExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY))
        }
        intent.putExtra(RECIPE_INFO_INTENT_KEY, recipe)
        intent.putExtra(BaseActivity.SHOW_APP_REVIEW_PROMPT_ON_CREATION, true)
        startActivity(intent)
    }

    /**
     * Opens the profile screen with this activity's class as its parent.
     */
    override fun onUserClicked(user: UserSnapshot) {
        val intent = Intent(this, UserProfileActivity::class.java)
        intent.putExtra("UserSnapshotKey", user)
        intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, javaClass)
        startActivity(intent)
    }

    /**
     * Tab fragments ask for data through the activity. The model fragment answers through the
     * matching on…Updated callbacks below, which relay to the tab by tag.
     */
    override fun onIngredientsUpdateRequested() {
        performActionOnFragment<RecipeModelFragment, Unit>(
            { it.requestIngredients() },
            RECIPE_MODEL_FRAGMENT_TAG)
    }

    override fun onIngredientsUpdated(ingredients: ArrayList<Ingredient>) {
        performActionOnFragment(RecipeDetailTabsActivityOnIngredientsUpdated(ingredients), OVERVIEW_VIEW_FRAGMENT_TAG)
    }

    override fun onPrepOverviewInfoUpdateRequested() {
        performActionOnFragment(PrepOverviewInfoUpdateRequest, RECIPE_MODEL_FRAGMENT_TAG)
    }

    override fun onPrepOverviewUpdated(totalMinutes: Int, servingCount: Double, servingUnit: String?) {
        performActionOnFragment(PrepOverviewUpdated(totalMinutes, servingCount, servingUnit), OVERVIEW_VIEW_FRAGMENT_TAG)
    }

    /**
     * On first use, seeds servingsForDialog from servings. The picker starts at the truncated
     * value, so 4.5 servings opens at 4, and a null recipe opens at 1.
     */
    override fun onChangeServingsClicked() {
        Timber.i("Showing change servings dialog")
        if (recipe?.servingsForDialog == null) recipe?.servingsForDialog = recipe?.servings
        val servingsForDialog = recipe?.servingsForDialog?.toInt() ?: 1
        NumberPickerDialogFragment.newInstance(R.string.change_servings_title, servingsForDialog)
            .show(supportFragmentManager, CHANGE_SERVINGS_DIALOG_FRAGMENT_TAG)
    }

    override fun onRelatedRecipesUpdateRequested() {
        performActionOnFragment<RecipeModelFragment, Unit>(
            { it.requestRelatedRecipes() },
            RECIPE_MODEL_FRAGMENT_TAG)
    }

    override fun onNotesRequested() {
        performActionOnFragment(RecipeDetailTabsActivityOnNotesRequested, PRIVATE_NOTES_MODEL_FRAGMENT_TAG)
    }

    /**
     * Covers both ways the notes view can be shown. Popping the named entry inclusively removes
     * the phone overlay, and dismissing by tag closes the tablet dialog.
     */
    override fun onCloseClicked()  {
        supportFragmentManager.popBackStack(PRIVATE_NOTES_BACKSTACK_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        dismissDialogFragment(this,PRIVATE_NOTES_VIEW_TAG)
    }

    override fun onPosterClicked(poster: UserSnapshot) {
        onUserClicked(poster)
    }

    /**
     * Reply focuses the thread's text field, while view-all only scrolls to the review.
     */
    override fun onReplyActionClicked(review: RecipeReview) {
        goToRecipeReviewDetail(
            reviewToScrollTo = review,
            shouldFocusOnTextInput = true
        )
    }

    override fun onViewAllClicked(review: RecipeReview) {
        goToRecipeReviewDetail(
            reviewToScrollTo = review,
            shouldFocusOnTextInput = false
        )
    }

    /**
     * Routes by the requesting list's tag to the folder or notes model. The page number is not
     * passed on, and other tags are ignored.
     */
    override fun onListRequested(tag: String, page: Int) {
        if (tag == FOLDER_SELECTION_VIEW_FRAGMENT_TAG) {
            performActionOnFragment(RecipeDetailTabsActivityOnListRequestedFolders, FOLDERS_MODEL_FRAGMENT_TAG)
        } else if (tag == PRIVATE_NOTES_VIEW_TAG) {
            performActionOnFragment(RecipeDetailTabsActivityOnListRequestedNotes, PRIVATE_NOTES_MODEL_FRAGMENT_TAG)
        }
    }

    /**
     * Sends the review through the review model, then closes the reviews sheet if it is still
     * present.
     */
    override fun onReviewAdded(review: RecipeReview, recipeId: Int) {
        recipeReviewModel.reviewRecipe(review, recipeId)
        if(supportFragmentManager.findFragmentByTag(REVIEW_VIEW_FRAGMENT_TAG) != null){
            val fragment : RecipeReviewBottomSheetDialogFragment = supportFragmentManager.findFragmentByTag(
                REVIEW_VIEW_FRAGMENT_TAG) as RecipeReviewBottomSheetDialogFragment
            fragment.dismiss()
        }
    }

    /**
     * Sends the nutrition already held in the recipe to the tab straight away, then asks the model
     * for fresh data, which returns through onNutritionInfoUpdated.
     */
    override fun onNutritionInfoRequested() {
        recipe?.let { onNutritionInfoUpdated(it.nutritionInfo, it.servings) }
        performActionOnFragment<RecipeModelFragment, Unit>(
            { it.requestNutritionInfo() },
            RECIPE_MODEL_FRAGMENT_TAG)
    }

    override fun onNutritionInfoUpdated(nutritionInfo: NutritionInfo?, servings: Double) {
        performActionOnFragment(RecipeDetailTabsActivityOnNutritionInfoUpdated(nutritionInfo, servings), NUTRITION_VIEW_FRAGMENT_TAG)
    }

    /**
     * Opens the in-app web view at the recipe's web URL plus "/nutrition", with a title and
     * analytics screen name. Nothing happens while recipe is null.
     */
    override fun onInsightsClicked() {
        recipe?.let {
            val intent = Intent(this@RecipeDetailTabsActivity, WebViewActivity::class.java)
            val data = String.format(NUTRITION_INSIGHTS_URL_FORMAT, it.webURL)
            intent.data = Uri.parse(data)
            intent.putExtra("Title", getString(R.string.nutrition_insights))
            intent.putExtra("AnalyticsScreenName", "Nutrition Insights")
            startActivity(intent)
        }
    }

    /**
     * Closes the folder sheet, shows an "adding" message for a single recipe, then asks the model
     * to add the recipe. The result comes back through onAddedToFolder or onFolderOperationFailed.
     */
    override fun onFolderListItemClicked(item: FolderListItem) {
        dismissDialogFragment(this,FOLDER_SELECTION_VIEW_FRAGMENT_TAG)
        performActionOnFragment<RecipeModelFragment, Unit>(
            { fragment : RecipeModelFragment ->
                mainContent?.let {
                    it.showSnackbar(
                        getQuantityString(
                            this,
                            R.plurals.adding_recipe_to_folder,
                            1,
                            1,
                            item.folder.name
                        )
                    )
                }
                fragment.addToFolder(item.folder)
            },
            RECIPE_MODEL_FRAGMENT_TAG)
    }

    /**
     * Folder model changes are passed straight to the selection sheet, along with the index of the
     * item affected.
     */
    override fun onFolderListChanged(list: ArrayList<FolderListItem>) {
        performActionOnFragment(FolderListChangedAction(list), FOLDER_SELECTION_VIEW_FRAGMENT_TAG)
    }

    override fun onFolderListItemChanged(list: ArrayList<FolderListItem>, folderIndex: Int) {
        performActionOnFragment(FolderListItemChangedAction(list, folderIndex), FOLDER_SELECTION_VIEW_FRAGMENT_TAG)
    }

    override fun onFolderListItemAdded(list: ArrayList<FolderListItem>, folderIndex: Int) {
        performActionOnFragment(FolderListItemAddedAction(list, folderIndex), FOLDER_SELECTION_VIEW_FRAGMENT_TAG)
    }

    override fun onFolderListItemRemoved(list: ArrayList<FolderListItem>, folderIndex: Int) {
        performActionOnFragment(FolderListItemRemovedAction(list, folderIndex), FOLDER_SELECTION_VIEW_FRAGMENT_TAG)
    }

    override fun onIngredientSectionsRequired() {
        mainContent?.let { it.showSnackbar(getString(R.string.no_ingredients_cannot_add_to_gl), Snackbar.LENGTH_LONG) }
    }

    /**
     * Shows a wait message, then hands the chosen ingredients to the recipe model.
     */
    override fun addIngredientsToGroceryList(ingredientList: ArrayList<Ingredient>) {
        mainContent?.let { it.showSnackbar(getString(R.string.adding_recipe_to_gl_wait)) }
        performActionOnFragment(AddIngredientsToGroceryListAction(ingredientList), RECIPE_MODEL_FRAGMENT_TAG)
    }

    /**
     * Photo requests are answered only once the recipe is known.
     */
    override fun onPhotosRequested() {
        recipe?.let { performActionOnFragment(PhotosRequestedUpdate(it, this), RECIPE_PHOTO_FRAGMENT_TAG) }
    }

    /**
     * The picked servings go to the recipe model, which owns the serving count.
     */
    override fun onNumberPicked(servings: Int) {
        performActionOnFragment(RecipeDetailTabsActivityOnNumberPicked(servings), RECIPE_MODEL_FRAGMENT_TAG)
    }

    override fun onInstructionsRequested() {
        performActionOnFragment<RecipeModelFragment, Unit>(
            { it.requestInstructions() },
            RECIPE_MODEL_FRAGMENT_TAG)
    }

    override fun onInstructionsUpdated(bookmarkUrl: String?, instructions: String?, isPrivate: Boolean) {
        performActionOnFragment(RecipeDetailTabsActivityOnInstructionsUpdated(bookmarkUrl, instructions, isPrivate), INSTRUCTIONS_VIEW_FRAGMENT_TAG)
    }

    /**
     * Shows a wait message, then passes the item to the meal plan controller.
     */
    override fun onMealPlanItemAdded(item: MealPlanItem) {
        mainContent?.let { it.showSnackbar(getString(R.string.adding_recipe_to_mp_wait)) }
        mealPlanController.onMealPlanItemAdded(item)
    }

    override fun onRecipesRequested() {
        mealPlanController.onRecipesRequested()
    }

    override fun onNewFolderSelected(folderName: String) {
        performActionOnFragment(RecipeDetailTabsActivityOnNewFolderSelected(folderName, this), RECIPE_MODEL_FRAGMENT_TAG)
    }

    /**
     * Returns a new callback for each call. Folder selection and the review thread hide the
     * keyboard when hidden. The reviews sheet also records whether it reached any visible state,
     * so only a hide after that shows the app review prompt. For example, HIDDEN alone gives no
     * prompt, while EXPANDED then HIDDEN does. Unknown tags return null.
     */
    override fun getBottomSheetCallback(tag: String, index: Int): BottomSheetBehavior.BottomSheetCallback? {
        when(tag){
            FOLDER_SELECTION_VIEW_FRAGMENT_TAG -> {
                return object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            KeyboardUtil.hideKeyboard(this@RecipeDetailTabsActivity)
                        }
                    }
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        /* no-op */
                    }
                }
            }
            REVIEW_VIEW_FRAGMENT_TAG -> {
                return object : BottomSheetBehavior.BottomSheetCallback() {
                    private var hiddenAfterShown = false
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        when (newState) {
                            BottomSheetBehavior.STATE_COLLAPSED,
                            BottomSheetBehavior.STATE_EXPANDED,
                            BottomSheetBehavior.STATE_DRAGGING,
                            BottomSheetBehavior.STATE_SETTLING -> hiddenAfterShown = true
                            BottomSheetBehavior.STATE_HIDDEN -> {
                                if (hiddenAfterShown) showAppReviewPromptIfReady()
                                KeyboardUtil.hideKeyboard(this@RecipeDetailTabsActivity)
                            }
                        }
                    }
                    override fun onSlide(bottomSheet: View, slideOffset: Float) {
                        /* no-op */
                    }
                }
            }
            RECIPE_REVIEW_DETAIL_TAG -> {
                return object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        KeyboardUtil.hideKeyboard(this@RecipeDetailTabsActivity)
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    /* no-op */
                }
            }}
        }
        return null
    }

    override fun onRepliedToReview(reply: Reply) {
        replyModel.reply(reply)
    }

    override fun onRecipesUpdated(list: ArrayList<RecipeDetail>?) {
        mealPlanController.onRecipesUpdated(list)
    }

    /**
     * Request codes are integer resources, so each branch compares against the resolved value.
     * Most branches run only on RESULT_OK and replay the action that needed the upgrade. Each
     * branch then runs an action on the nutrition tab.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            resources.getInteger(R.integer.rate_recipe_upgrade_required) -> {
                // A missing result intent ends handling here. With data present, the reviews sheet
                // reopens whatever the result code.
                data ?: return
                showReviewsBottomSheet()
                // Without a review in the result, nothing more happens. On RESULT_OK the review is
                // submitted only when the submit flag is set.
                val review = data.getParcelableExtra<RecipeReview>(REVIEW_RATING) ?: return
                if (resultCode == Activity.RESULT_OK) {
                    if(data.getBooleanExtra(SUBMIT_REVIEW_ON_UPGRADE_INTENT_KEY, false)) recipeReviewModel.reviewRecipe(review, recipeId)
                    performActionOnFragment(OnActivityResultRateRecipeUpgrade, NUTRITION_VIEW_FRAGMENT_TAG)
                }
            }
            resources.getInteger(R.integer.nutrition_upgrade_required) -> {
                performActionOnFragment(OnActivityResultNutritionUpgrade, NUTRITION_VIEW_FRAGMENT_TAG)
                // Runs regardless of the result code and switches to page 2, which the adapter
                // maps to the nutrition tab.
                viewpager.currentItem = 2
            }
            resources.getInteger(R.integer.add_to_folder_upgrade_required) -> {
                if (resultCode == Activity.RESULT_OK) {
                    showFoldersBottomSheet()

                    performActionOnFragment(OnActivityResultAddToFolderUpgrade, NUTRITION_VIEW_FRAGMENT_TAG)
                }
            }
            resources.getInteger(R.integer.add_note_upgrade_required) -> {
                if (resultCode == Activity.RESULT_OK) {
                    showAddNoteDialog()

                    performActionOnFragment(OnActivityResultAddNoteUpgrade, NUTRITION_VIEW_FRAGMENT_TAG)
                }
            }
            resources.getInteger(R.integer.notes_upgrade_required) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A note typed before the upgrade is added through the notes model once the
                    // upgrade succeeds.
                    data?.getStringExtra(NOTE_TO_ADD_INTENT_KEY)?.let { noteToAdd ->
                        performActionOnFragment<PrivateNotesModelFragment, Unit>(
                            { it.addNote(noteToAdd) },
                            PRIVATE_NOTES_MODEL_FRAGMENT_TAG)
                    }
                    performActionOnFragment(OnActivityResultNotesUpgrade, NUTRITION_VIEW_FRAGMENT_TAG)
                }
            }
            resources.getInteger(R.integer.add_folder_upgrade_required) -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.getStringExtra(FOLDER_NAME_UPGRADE_KEY)?.let { folderName ->
                        onNewFolderSelected(folderName)
                    }
                    performActionOnFragment(OnActivityResultAddFolderUpgrade, NUTRITION_VIEW_FRAGMENT_TAG)
                }
            }
            resources.getInteger(R.integer.add_photo_upgrade_required) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Re-runs the photo button's click handler, including its authorization check.
                    addPhotoButton?.performClick()
                    performActionOnFragment(OnActivityResultAddPhotoUpgrade, NUTRITION_VIEW_FRAGMENT_TAG)
                }
            }
            resources.getInteger(R.integer.add_to_meal_plan_upgrade_required) -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Starts the add with the stored recipe, which may still be null here.
                    mealPlanController.startAddToMealPlan(recipe, LocalDate.now())

                    performActionOnFragment(OnActivityResultAddToMealPlanUpgrade, NUTRITION_VIEW_FRAGMENT_TAG)
                }
            }
        }
    }

    override fun onAddedToMealPlan(item: MealPlanItem) {
        // The indefinite snackbar is kept in the field. Its action restarts the home screen in a
        // cleared task on the meal plan tab, passing the item's date as epoch milliseconds from
        // Joda's LocalDate.toDate().
        addedToMealPlanSnackbar = mainContent?.let { it.showSnackbar(getString(R.string.recipe_added_to_meal_plan), Snackbar.LENGTH_INDEFINITE,
            getString(R.string.recipe_added_view_meal_plan), {
                val intent = Intent(this, HomescreenActivity::class.java)
                intent.putExtra("InitTabIndex", 6)
                intent.putExtra("MealPlanSelectedDate", item.date.toDate().time)
                intent.putExtra(BaseActivity.SHOW_APP_REVIEW_PROMPT_ON_CREATION, true)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }) }
    }

    override fun onMealPlanActionFailed(error: String) {
        // Shows a fixed failure message rather than the error text it receives.
        mainContent?.let { it.showSnackbar(getString(R.string.recipe_add_to_meal_plan_failure), Snackbar.LENGTH_LONG) }
    }

    /**
     * This screen does not react to the meal planner model's plan-level callbacks.
     */
    override fun onMealPlanChanged(mealPlannerItems: ArrayList<MealPlanDay>) {
        /* no-op */
    }

    override fun onMealPlanError(error: String) {
        /* no-op */
    }

    override fun onMealPlanItemsInserted(mealPlannerItems: ArrayList<MealPlanDay>, index: Int, dateInt: Int) {
        /* no-op */
    }

    override fun onReloadingMealPlan() {
        /* no-op */
    }

    /**
     * The Pro path passes the literal "Nutrition" rather than the parameter string, and granted
     * access does nothing here. The nutrition upgrade result is handled in onActivityResult.
     */
    override fun onNutritionUpsellClicked() {
        PersonalizationInjection.provideRemoteConfigRepository()
            .authorizeFeatureAccess(
                PROP_RECIPE_NUTRITION_REQUIREMENT,
                object : MiteFenAccountUtils.AuthorizationListener {
                    override fun onAccountRequired(remoteConfigParameterString: String) {
                        this@RecipeDetailTabsActivity.onAccountRequired(
                            R.integer.nutrition_upgrade_required,
                            Intent()
                        )
                    }

                    override fun onProRequired(remoteConfigParameterString: String) {
                        this@RecipeDetailTabsActivity.onProRequired(
                            R.integer.nutrition_upgrade_required,
                            "Nutrition",
                            Intent()
                        )
                    }

                    override fun onAuthorized(remoteConfigParameterString: String) {
                        /* no-op */
                    }
                })
    }

    /**
     * Notes changes go to both places that show notes: the overview tab and the notes view, if it
     * is open.
     */
    override fun onNotesUpdated(privateNotes: ArrayList<PrivateNote>) {
        performActionOnFragment(RecipeDetailTabsActivityOnNotesUpdatedOverview(privateNotes), OVERVIEW_VIEW_FRAGMENT_TAG)
        performActionOnFragment(RecipeDetailTabsActivityOnNotesUpdatedNotesView(privateNotes), PRIVATE_NOTES_VIEW_TAG)
    }

    override fun onNoteError(error: String) {
        mainContent?.let { it.showSnackbar(error) }
        performActionOnFragment(RecipeDetailTabsActivityOnNoteError, OVERVIEW_VIEW_FRAGMENT_TAG)
    }

    override fun onNoteEdited(notes: ArrayList<PrivateNote>, position: Int) {
        performActionOnFragment(RecipeDetailTabsActivityOnNoteEditedOverview(notes), OVERVIEW_VIEW_FRAGMENT_TAG)
        performActionOnFragment(RecipeDetailTabsActivityOnNoteEditedNotesView(notes, position), PRIVATE_NOTES_VIEW_TAG)
    }

    /**
     * Updates both notes displays. The "see notes" snackbar appears only when the notes view is
     * not open and the user is not on the first tab. For example, on tab 2 its action jumps to tab
     * 0, where the overview shows notes.
     */
    override fun onNoteAdded(notes: ArrayList<PrivateNote>, position: Int) {
        performActionOnFragment(RecipeDetailTabsActivityOnNoteAddedNotesView(notes, position), PRIVATE_NOTES_VIEW_TAG)
        performActionOnFragment(RecipeDetailTabsActivityOnNoteAddedOverview(notes, position), OVERVIEW_VIEW_FRAGMENT_TAG)
        val notesViewFragment = findFragmentByTag<Fragment>(this, PRIVATE_NOTES_VIEW_TAG)
        if (notesViewFragment == null && viewpager.currentItem != 0)
            mainContent?.let { it.showSnackbar(
                getString(R.string.recipe_added_note), Snackbar.LENGTH_LONG,
                getString(R.string.recipe_added_note_see_notes),
                { viewpager.currentItem = 0 },
                null
            ) }
    }

    override fun onEditPrivateNoteClicked(note: PrivateNote) {
        showAddNoteDialog(note)
    }

    override fun onDeletePrivateNoteClicked(note: PrivateNote) {
        performActionOnFragment<PrivateNotesModelFragment, Unit>(
            { it.deleteNote(note) },
            PRIVATE_NOTES_MODEL_FRAGMENT_TAG)
    }

    override fun onAddNoteClicked() {
        showAddNoteDialog()
    }

    /**
     * With no note, opens an empty add dialog. With a note, opens an edit dialog filled with that
     * note's text. AddNoteDialogListener receives the dialog, this activity and the note, which is
     * null for an add.
     */
    internal fun showAddNoteDialog(privateNote: PrivateNote? = null){
        val textEntryDialogFragment = when(privateNote){
            null -> TextEntryDialogFragment.newInstance(
                R.string.recipe_note_add_title,
                R.string.action_add,
                R.string.button_cancel,
                R.string.recipe_note_add_hint)
            else ->  TextEntryDialogFragment.newInstance(
                R.string.recipe_note_edit_title,
                R.string.action_save,
                R.string.button_cancel,
                R.string.recipe_note_edit_hint,
                privateNote.notes)
        }
        textEntryDialogFragment.listener = AddNoteDialogListener(textEntryDialogFragment, this, privateNote)
        textEntryDialogFragment.show(supportFragmentManager, NOTE_ENTRY_DIALOG_FRAGMENT_TAG)
    }

    /**
     * The upload dialog is removed by tag whether or not the upload succeeded.
     */
    override fun onCompleted(success: Boolean) {
        removeFragmentIfExists(supportFragmentManager,
            ADD_PHOTO_DIALOG_FRAGMENT_TAG)
    }

    override fun onAccessDenied() {
        removeFragmentIfExists(supportFragmentManager,
            ADD_PHOTO_DIALOG_FRAGMENT_TAG)
    }

    /**
     * The recipe and notes models are nudged only when the callback reports a change, not on every
     * call.
     */
    override fun onNetworkConnected(fromChange: Boolean) {
        super.onNetworkConnected(fromChange)
        if (fromChange) {
            performActionOnFragment(RecipeDetailTabsActivityOnNetworkConnectedRecipe, RECIPE_MODEL_FRAGMENT_TAG)
            performActionOnFragment(RecipeDetailTabsActivityOnNetworkConnectedNotes, PRIVATE_NOTES_MODEL_FRAGMENT_TAG)
        }
    }

    override fun onDismiss(listTag: String?) { /* no-op */ }

    /**
     * Positions 0, 1 and 2 map to the overview, instructions and nutrition tabs. getTag returns
     * the same tag strings that updateViews and the relays use to reach those tabs. getItem builds
     * each tab from the recipe at that moment, and later changes arrive through actions. With a
     * null recipe or any other position it returns an empty Fragment.
     */
    private inner class RecipeDetailFragmentPagerAdapter(fm: FragmentManager) : TaggedFragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return recipe?.let {
                when (position) {
                    0 -> {
                        RecipeOverviewViewFragment.newInstance(
                            it.recipeIngredients,
                            it.activeMinutes,
                            it.totalMinutes,
                            it.servings,
                            it.servingUnit)
                    }
                    1 -> {
                        RecipeInstructionsViewFragment.newInstance(it.bookmarkURL, it.instructions, it.isPrivate)
                    }
                    2 -> {
                        RecipeNutritionViewFragment.newInstance(it.nutritionInfo)
                    }
                    else -> {
                        Fragment()
                    }
                }
            } ?: Fragment()
        }

        override fun getPageTitle(position: Int): CharSequence {
            return when (position) {
                0 -> getString(R.string.recipe_ingredients_title)
                1 -> getString(R.string.recipe_preparation_title)
                2 -> getString(R.string.recipe_nutrition_title)
                else -> ""
            }
        }

        override fun getCount(): Int {
            // Fixed at three. It must match the positions handled in getItem, getPageTitle and
            // getTag, and the offscreen limit of 2 set in onCreate.
            return 3
        }

        override fun getTag(position: Int): String? {
            return when (position) {
                0 -> OVERVIEW_VIEW_FRAGMENT_TAG
                1 -> INSTRUCTIONS_VIEW_FRAGMENT_TAG
                2 -> NUTRITION_VIEW_FRAGMENT_TAG
                else -> null
             }
        }
    }
}
