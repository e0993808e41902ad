/*
 * Runs a three-page search screen whose pages are all recipes, my recipes and cooks. Each page
 * shows browse content until a non-blank query is submitted, and search results after that. The
 * isInSearchMode flag decides which fragment, tag and ad unit each page gets. searchAllTabs builds
 * the three request objects and then calls notifyDataSetChanged; getItemPosition then drops the
 * stale fragments, and getItem creates new ones and starts their searches. Results come back
 * through loaders 0, 1 and 21 and through two headless model fragments found by tag, and the
 * callbacks hand each list to a view fragment by tag. The tag strings must therefore match across
 * getTag, onEndReached and onListRequested.
 */
package com.mitefen.android.search.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView.OnItemClickListener
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.ButterKnife
import com.mitefen.android.R
import com.mitefen.android.advertising.AdvertisingUtils
import com.mitefen.android.advertising.NativeAdRequest
import com.mitefen.android.advertising.NativeAdsLoader
import com.mitefen.android.advertising.NativeAdvertisement
import com.mitefen.android.advertising.Targetable
import com.mitefen.android.analytics.Analytics
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.base.BaseAdsActivity
import com.mitefen.android.base.RecyclerViewFragmentListener
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService
import com.mitefen.android.myrecipes.model.database.MyRecipesDatabase
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.model.api.RecipeInfo
import com.mitefen.android.search.BrowseListItem
import com.mitefen.android.search.model.BrowseModelFragment
import com.mitefen.android.search.model.CookSearchModelFragment
import com.mitefen.android.search.model.RecipeSearchLoader
import com.mitefen.android.search.model.api.SearchFacade
import com.mitefen.android.search.model.api.requests.CollectionPagingRequest
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest
import com.mitefen.android.search.model.api.requests.PagingRequest
import com.mitefen.android.search.model.api.requests.QueryPagingRequest
import com.mitefen.android.search.view.AdSupportedRecipeSearchResultsAdapter
import com.mitefen.android.search.view.BrowseCooksViewFragment
import com.mitefen.android.search.view.BrowseSearchAdapter
import com.mitefen.android.search.view.BrowseSearchViewFragment
import com.mitefen.android.search.view.CookSearchResultsAdapter
import com.mitefen.android.search.view.CookSearchResultsViewFragment
import com.mitefen.android.search.view.RecipeSearchResultsViewFragment
import com.mitefen.android.search.view.autocomplete.SearchCooksAutocompleteAdapter
import com.mitefen.android.search.view.autocomplete.SearchMyRecipesAutocompleteAdapter
import com.mitefen.android.search.view.autocomplete.SearchRecipesAutocompleteAdapter
import com.mitefen.android.social.UserProfileActivity
import com.mitefen.android.social.UserSnapshot
import com.mitefen.android.social.follow.SocialModelFragment
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile
import com.mitefen.android.spotlight.model.api.SponsoredCollectionTile
import com.mitefen.android.spotlight.model.api.SponsoredDisplayTile
import com.mitefen.android.spotlight.model.api.SponsoredRecipeTile
import com.mitefen.android.spotlight.model.api.Tile
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.list.EndlessScrollListener
import com.mitefen.android.util.list.Section
import com.mitefen.android.util.ui.findFragmentByTag
import com.mitefen.android.util.ui.performActionOnFragment
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.widgets.ClearableAutoCompleteTextView
import com.mitefen.android.widgets.ClearableDelayedAutoCompleteTextView
import com.mitefen.android.widgets.TaggedFragmentStatePagerAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.tabs.TabLayout
import icepick.State
import kotlinx.android.synthetic.main.activity_search.*
import java.util.ArrayList
import java.util.Arrays

/**
 * T must be both a Tile and a NativeAdvertisement. It types the recipe loaders and the recipe
 * result fragments, so the same item list can hold search results and native ads.
 */
class SearchActivity<T> : BaseAdsActivity(), CookSearchResultsAdapter.OnUserSnapshotClickListener, BrowseModelFragment.BrowseCategoryListener, RecyclerViewFragmentListener, BrowseSearchAdapter.OnBrowseListItemClickListener, SearchFacade.CookSearchRequestListener, AdSupportedRecipeSearchResultsAdapter.OnAdSupportedSearchResultClickedListener, EndlessScrollListener.OnEndReachedListener, SocialModelFragment.SocialModelListener where T : Tile, T : NativeAdvertisement {

    /**
     * Set only by a non-blank submit in searchAllTabs. It is cleared by a blank submit, by the
     * clear button and by any text edit. It is read by getItem, getTag, getItemPosition,
     * adUnitSuffixResId, getTargetableList, onEndReached and onNetworkConnected. It is saved with
     * the instance state, so a recreated activity rebuilds the same kind of pages.
     */
    @State
    var isInSearchMode: Boolean = false
    /**
     * Null until the first non-blank submit, and replaced by a fresh object on each submit. It is
     * saved in the instance state so the cooks search can be repeated after recreation.
     */
    @State
    var cookSearchRequest: QueryPagingRequest? = null
    /**
     * Request for page 0. It is created fresh by each submit and also feeds the native ad request
     * and the ad targeting list.
     */
    @State
    private var allRecipesSearchRequest: FilterablePagingRequest? = null
    /**
     * Request for page 1. It is built with the "myrecipes" argument, unlike the all-recipes
     * request.
     */
    @State
    private var myRecipesSearchRequest: FilterablePagingRequest? = null
    /**
     * Created in onCreate. searchAllTabs reassigns it to the pager to return to browse pages, and
     * it is null-checked before each notifyDataSetChanged.
     */
    var searchAdapter: SearchFragmentAdapter? = null


    /**
     * Lazy, so each autocomplete adapter is built on the first setAutocompleteAdapter call that
     * needs it and then reused.
     */
    val searchCooksAutocompleteAdapter: SearchCooksAutocompleteAdapter by lazy { SearchCooksAutocompleteAdapter(this) }
    val searchRecipesAutocompleteAdapter: SearchRecipesAutocompleteAdapter by lazy { SearchRecipesAutocompleteAdapter(this) }
    /**
     * MyRecipesDatabase.getRecipes() is read once, when this adapter is first accessed, and not
     * again for this activity.
     */
    val searchMyRecipesAutocompleteAdapter: SearchMyRecipesAutocompleteAdapter by lazy { SearchMyRecipesAutocompleteAdapter(this, MyRecipesDatabase.getRecipes()) }
    /**
     * Used on page 0. Picking a suggestion runs a full search on whatever text the bar holds,
     * rather than opening the suggestion itself.
     */
    val searchAutocompleteOnItemClickListener: OnItemClickListener by lazy {
        OnItemClickListener { _, _, _, _ ->
            Analytics.trackEvent("Search", "Recipe Clicked", "Search All Autocomplete")
            performSearchOnAutocompleteSelection()
        }
    }

    /**
     * Used on page 2. Opens the profile of the suggestion at position i; onUserClicked ignores a
     * null item.
     */
    val cooksAutocompleteOnItemClickListener: OnItemClickListener by lazy {
        OnItemClickListener { _, _, i, _ ->
            Analytics.trackEvent("Search", "Cook clicked", "Cook Autocomplete")
            onUserClicked(searchCooksAutocompleteAdapter.getItem(i))
        }
    }

    /**
     * Used on page 1. If the picked item is a RecipeDetail, the recipe opens directly; any other
     * item type throws ClassCastException and falls back to a full search.
     */
    private val myRecipesAutocompleteOnItemClickListener = OnItemClickListener { view, _, i, _ ->
        // If clicked data item is cached
        try {
            val recipeDetail = view.getItemAtPosition(i) as RecipeDetail
            Analytics.trackEvent("Search", "Recipe Clicked", "My Recipes Autocomplete")
            val intent = Intent(this@SearchActivity, RecipeDetailTabsActivity::class.java)
            intent.putExtra("RecipeId", recipeDetail.id)
            // Page 1 is current whenever this listener is attached, so this passes
            // myRecipesSearchRequest, which is null before the first submit.
            intent.putExtra("AssociatedSearchRequest", currentTabSearchRequest)
            intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, SearchActivity::class.java)
            startActivity(intent)
        } catch (e: ClassCastException) {
            performSearchOnAutocompleteSelection()
        }
    }

    /**
     * Evaluated once when the activity is constructed; the isTablet bool resource picks between
     * the two zone string ids.
     */
    override val adZoneResId: Int = if (Utils.getBoolean(MiteFenApplication.INSTANCE, R.bool.isTablet))
        R.string.veldarix_bannerad_tablet_zoneid
    else
        R.string.veldarix_bannerad_zoneid

    /**
     * Looks up the toolbar and sets its up-navigation handler on every call, not just the first.
     */
    override fun getToolbar(): Toolbar? {
        val toolBar = findViewById<Toolbar>(R.id.searchToolbar) as Toolbar
        toolBar.setNavigationOnClickListener { IntentUtils.navigateUp(this@SearchActivity) }
        return toolBar
    }

    /**
     * The return value goes back to the editor action listener. It returns true (action consumed)
     * when the text is blank, and false after starting a search. A blank query leaves search mode
     * and reattaches the adapter to the pager, which rebuilds all three browse pages.
     */
    fun searchAllTabs(): Boolean {
        // Get search text
        val searchText = searchBarText.text
        // If search text is blank
        if (searchText == null || searchText.isBlank()) {
            // Leave search mode
            isInSearchMode = false
            // Reset autocomplete adapter
            setAutocompleteAdapter()

            // Reset view pager to the browse fragments
            viewPager.adapter = searchAdapter
            invalidateDisplayAdUnit()
            // The display ad is invalidated and set up again because adUnitSuffixResId and
            // getTargetableList change with search mode.
            initVeldaRix("", true, "SEARCH ACTIVITY - searchAllTabs")
            return true
        }
        // Set search mode
        isInSearchMode = true

        // Only show FAB when not on COOK tab
        if (tabs!!.selectedTabPosition == 2) {
            advancedSearchFab.hide()
        } else {
            advancedSearchFab.show()
        }

        // Hide autocomplete
        searchBarText.dismissDropDown()
        // Remove autocomplete adapter
        searchBarText.setAdapter(null)

        // Get trimmed search query
        val searchQuery = searchBarText.text.toString().trim({ it <= ' ' })
        // Initialize new requests for always-available tabs
        // Initialize search for MY RECIPES tab
        myRecipesSearchRequest = FilterablePagingRequest("myrecipes")
        myRecipesSearchRequest!!.tag = "SearchMyRecipesRequest" + myRecipesSearchRequest!!.tag
        myRecipesSearchRequest!!.addKeyword(searchQuery)

        // Initialize search for ALL RECIPES tab
        allRecipesSearchRequest = FilterablePagingRequest()
        allRecipesSearchRequest!!.tag = "SearchAllRequest" + allRecipesSearchRequest!!.tag
        // Any running ad load on loader 21 is cancelled and the loader restarted with an ad
        // request for "SearchAllFragment". That ad request wraps this same request object, so the
        // keyword added below is on it too.
        if (allRecipesSearchRequest!!.areNativeAdsSupported) {
            supportLoaderManager.getLoader<Any>(21)?.cancelLoad()
            supportLoaderManager.restartLoader(21, null, SearchAdLoaderCallbacks<T>(this@SearchActivity, "SearchAllFragment", 0, arrayOf(generateAdRequest(allRecipesSearchRequest!!))))
        }
        allRecipesSearchRequest!!.addKeyword(searchQuery)

        // Cook search request
        cookSearchRequest = QueryPagingRequest(searchQuery, "users")
        cookSearchRequest!!.tag = "SearchCooksRequestTag" + cookSearchRequest!!.tag

        // Notify that data has been changed for all fragments
        if (searchAdapter != null) {
            searchAdapter!!.notifyDataSetChanged()
        }
        invalidateDisplayAdUnit()
        initVeldaRix("", true, "SEARCH ACTIVITY - searchAllTabs bottom")
        // False lets the editor action fall through to default handling after a search starts.
        return false
    }

    /**
     * Maps pager index 0, 1, 2 to the all-recipes, my-recipes and cooks request. It yields null
     * for any other index, and before the first submit.
     */
    val currentTabSearchRequest: PagingRequest?
        get() {
            when (viewPager.currentItem) {
                0 -> return allRecipesSearchRequest
                1 -> return myRecipesSearchRequest
                2 -> return cookSearchRequest
            }
            return null
        }

    /**
     * The ad unit is a test backfill id when Preferences.showGoogleFillerAds is set, and otherwise
     * the search result unit. The format id depends on useLegacyDFPPremium. The request tag is
     * copied now, so later tag changes on the request do not reach the ad request.
     */
    private fun generateAdRequest(searchRequest: FilterablePagingRequest): NativeAdRequest {
        val requestTag = searchRequest.tag
        val requests = ArrayList<FilterablePagingRequest>(Arrays.asList(searchRequest))
        val adCode = if (Preferences.showGoogleFillerAds) getString(R.string.test_native_backfill_google_ad) else AdvertisingUtils.getAdUnitId(R.string.search_result_ad_unit_id)
        val templateType = getString(if (AdvertisingUtils.useLegacyDFPPremium()) R.string.dfp_premium_spotlight_general_native_ad_format_id else R.string.dfp_smb_spotlight_general_native_ad_format_id)
        val numAdsPerPage = getNumAdsPerPage(searchRequest)
        return NativeAdRequest(requestTag, requests, adCode, templateType, true, true, numAdsPerPage)
    }

    /**
     * Gives the page size divided by the minimum gap between ads, rounded. For example,
     * resultsPerPage 20 with a gap of 7 gives round(2.857) = 3. A gap of 0 or less falls back to 3
     * ads.
     */
    private fun getNumAdsPerPage(request: FilterablePagingRequest): Int {
        // A live results fragment's own gap wins. Otherwise the remote config double is rounded to
        // an int; for example, 6.5 becomes 7.
        val fragment = findFragmentByTag<RecipeSearchResultsViewFragment<T>>(this@SearchActivity, "SearchAllFragment")
        val minAdInterval = if (fragment != null)
            fragment.minimumGapBetweenAds
        else
            Math.round(MiteFenApplication.remoteConfig.getDouble("native_search_ad_placement_minimum_interval")).toInt()
        return if (minAdInterval > 0) Math.round(request.resultsPerPage.toFloat() / minAdInterval) else 3
    }

    /**
     * Ignores searchAllTabs' return value, so a blank selection still moves the cursor and hides
     * the keyboard.
     */
    fun performSearchOnAutocompleteSelection() {
        // Search using the current search bar text
        searchAllTabs()
        // Set selection so cursor is at end of text
        searchBarText.setSelection(searchBarText!!.text.length)
        // Hide keyboard
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchBarText.windowToken, 0)
    }

    /**
     * The order matters: the pager adapter and listeners come first, then the tabs, then the model
     * fragments. The loaders must exist before any later getItem call casts them, and the
     * autocomplete setup comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        ButterKnife.bind(this)

        // Setup ViewPager attributes
        // Keep all three tabs active to prevent them from being redrawn on switch
        // Set viewPager offscreen limit
        viewPager.offscreenPageLimit = 2
        // Use special tabs layout
        val tabs = findViewById<TabLayout>(R.id.tabs) as TabLayout
        val viewPager = findViewById<ViewPager>(R.id.viewPager) as ViewPager

        // Setup ViewPager
        // Set up tab view pager adapter using an array of tab names
        searchAdapter = SearchFragmentAdapter(supportFragmentManager, viewPager.resources.getStringArray(R.array.search_areas))
        viewPager.adapter = searchAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swaps the hint, item listener and autocomplete adapter to match the new page. It
            // also logs one analytics screen name per page.
            override fun onPageSelected(position: Int) {
                // Make toolbar changes for each page
                setToolbarForPage(position)
                // Swap autocomplete adapter and click listener according to viewpager position
                setAutocompleteAdapter()
                // Show FAB that goes to advanced search view
                if (isInSearchMode && position != 2) {
                    advancedSearchFab.show()
                } else {
                    advancedSearchFab.hide()
                }
                when (position) {
                    0 -> Analytics.trackScreen("Search All")
                    1 -> Analytics.trackScreen("Search My Recipes")
                    2 -> Analytics.trackScreen("Search Cooks")
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Force keyboard hidden
        Utils.hideKeyboard(searchBarText)

        // Set up UI with ViewPager
        tabs.setupWithViewPager(viewPager)

        // If savedInstanceState is null
        if (savedInstanceState == null) {
            // Get Intent data
            if (intent != null) {
                // The tab index comes from the INIT_TAB_INDEX extra and defaults to 0; a value of
                // 3 or more is ignored and the pager stays on its current page.
                val tabIndex = intent.getIntExtra(INIT_TAB_INDEX, 0)
                if (tabIndex < 3) {
                    viewPager.currentItem = tabIndex
                }
            }
            // Get fragment manager for Fragments
            val manager = supportFragmentManager
            // Open fragment transaction
            val transaction = manager.beginTransaction()
            // Add cook search model fragment to transaction
            transaction.add(CookSearchModelFragment.newInstance(), "CookSearchModelFragment")
            // Add browse model fragment to transaction
            transaction.add(BrowseModelFragment.newInstance(), "BrowseModelFragment")
            // Commit transaction
            transaction.commit()
        }

        // Initialize loaders
        supportLoaderManager.initLoader(0, null, SearchLoaderCallbacks<T>(this@SearchActivity, "SearchAllFragment", 0, if (allRecipesSearchRequest != null) arrayOf<PagingRequest>(allRecipesSearchRequest!!) else null))
        val myRecipesRequests = if (myRecipesSearchRequest != null) arrayOf<PagingRequest>(myRecipesSearchRequest!!) else null
        supportLoaderManager.initLoader(1, null, SearchLoaderCallbacks<T>(this@SearchActivity, "SearchMyRecipesFragment", 0, myRecipesRequests))
        supportLoaderManager.initLoader(21, null, SearchAdLoaderCallbacks<T>(this@SearchActivity, "SearchAllFragment", 0, if (allRecipesSearchRequest != null) arrayOf(generateAdRequest(allRecipesSearchRequest!!)) else null))

        // Autocomplete starts after three characters, filtered with a delay
        searchBarText.threshold = 3
        searchBarText.setFilteringDelay(500L)

        // 'Clear' button handler
        // Listen for user clicking clear button
        searchBarText.setOnClearListener(ClearableAutoCompleteTextView.OnClearListener {
            isInSearchMode = false
            if (searchAdapter != null) {
                searchAdapter!!.notifyDataSetChanged()
            }
            advancedSearchFab.hide()
            invalidateDisplayAdUnit()
            initVeldaRix("", true, "SEARCH ACTIVITY - searchBarText.run")
        })

        // Register a text watcher that leaves search mode whenever the text changes
        searchBarText.post { searchBarText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Any edit reattaches autocomplete and turns result pages back into browse pages. The
            // display ad is refreshed only if search mode was on, so plain typing in browse mode
            // does not reload the ad.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                setAutocompleteAdapter()
                val wasInSearchMode = isInSearchMode
                isInSearchMode = false
                if (searchAdapter != null) {
                    searchAdapter!!.notifyDataSetChanged()
                }
                advancedSearchFab.hide()
                if (wasInSearchMode) {
                    invalidateDisplayAdUnit()
                    initVeldaRix("", true, "SEARCH ACTIVITY - onTextChanged")
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        }) }

        // If user taps search (on the right side of keyboard)
        // Ignore other input actions
        searchBarText.setOnEditorActionListener(TextView.OnEditorActionListener { textView, actionId, event ->
            // If action submits the input
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                // Hide soft keyboard
                Utils.hideKeyboard(textView)
                return@OnEditorActionListener searchAllTabs()
            }
            false
        })

        // Handle FAB click
        advancedSearchFab.setOnClickListener { view ->
            // Initialize new Intent for AdvancedSearchActivity
            val intent = Intent(this@SearchActivity, AdvancedSearchActivity::class.java)
            // Pass search bar text to AdvancedSearchActivity
            intent.putExtra("InitSearchText", searchBarText!!.text.toString())
            // Start activity
            startActivity(intent)
        }

        // Sets the hint and listener for the restored or initial page. Autocomplete is attached
        // only outside search mode, so a restored search keeps its dropdown off.
        setToolbarForPage(viewPager!!.currentItem)
        if (!isInSearchMode) {
            setAutocompleteAdapter()
        }
        initVeldaRix("100864", false, "SEARCH ACTIVITY - ON START")

    }

    override val adUnitSuffixResId: Int get() = if (isInSearchMode) R.string.search_display_ad_unit_id else R.string.browse_display_ad_unit_id

    /**
     * During a search, only the all-recipes request is used for ad targeting; otherwise the base
     * class list is used.
     */
    override fun getTargetableList(): List<Targetable> = if (isInSearchMode && allRecipesSearchRequest != null) Arrays.asList<Targetable>(allRecipesSearchRequest!!) else super.getTargetableList()

    /**
     * publisherVeldaRixView follows the activity's start and stop so it starts and stops with the
     * screen.
     */
    override fun onStart() {
        super.onStart()
        publisherVeldaRixView.onStart()
    }

    override fun onStop() {
        super.onStop()
        publisherVeldaRixView.onStop()
    }

    // Swap autocomplete adapter and click listener according to viewpager position
    fun setAutocompleteAdapter() {
        when (viewPager.currentItem) {
            0 -> searchBarText.setAdapter(searchRecipesAutocompleteAdapter)
            1 -> searchBarText.setAdapter(searchMyRecipesAutocompleteAdapter)
            2 -> searchBarText.setAdapter(searchCooksAutocompleteAdapter)
        }
    }

    /**
     * Looks up the search bar by id and sets the hint and item listener for the given page. It
     * leaves the autocomplete adapter unchanged.
     */
    fun setToolbarForPage(position: Int) {
        // Set the search hint and the autocomplete click listener for the given page
        val searchBarText = findViewById<ClearableDelayedAutoCompleteTextView>(R.id.searchBarText)
        when (position) {
            0 -> {
                searchBarText.hint = getString(R.string.hint_search_big_oven)
                searchBarText.onItemClickListener = searchAutocompleteOnItemClickListener
            }
            1 -> {
                searchBarText.hint = getString(R.string.hint_search_my_recipes)
                searchBarText.onItemClickListener = myRecipesAutocompleteOnItemClickListener
            }
            2 -> {
                searchBarText.hint = getString(R.string.hint_search_cooks)
                searchBarText.onItemClickListener = cooksAutocompleteOnItemClickListener
            }
        }
    }

    /**
     * Cook results go only to the fragment tagged "SearchCooksFragment", which exists only in
     * search mode.
     */
    override fun onSearchCompleted(tag: String, results: ArrayList<UserSnapshot>) {
        performActionOnFragment({ searchCooksFragment: CookSearchResultsViewFragment -> searchCooksFragment.onListChanged(results) }, "SearchCooksFragment")
    }

    override fun onSearchFailed(tag: String, errorCode: Int) {

    }

    /**
     * Initiates another request for search results or initiates a request for suggested cooks depending on where the user currently is within the app.
     *
     * @param tag tag of the list fragment whose end was reached.
     */
    override fun onEndReached(tag: String) {
        when (tag) {
            "SearchAllFragment" -> {
                if (allRecipesSearchRequest != null) {
                    (supportLoaderManager.getLoader<Any>(0) as RecipeSearchLoader<*>).loadMore(allRecipesSearchRequest!!)
                    if (allRecipesSearchRequest!!.areNativeAdsSupported) {
                        (supportLoaderManager.getLoader<Any>(21) as NativeAdsLoader<*>).loadAds(generateAdRequest(allRecipesSearchRequest!!))
                    }
                }
            }
            "SearchMyRecipesFragment" -> if (myRecipesSearchRequest != null) {
                (supportLoaderManager.getLoader<Any>(1) as RecipeSearchLoader<*>).loadMore(myRecipesSearchRequest!!)
            }
            "SearchCooksFragment" -> if (isInSearchMode) {
                val request = cookSearchRequest
                if (request != null) {
                    performActionOnFragment({ cookSearchModelFragment: CookSearchModelFragment -> cookSearchModelFragment.loadMore(request) }, "CookSearchModelFragment")
                }
            } else {
                performActionOnFragment({ browseModelFragment: BrowseModelFragment -> browseModelFragment.loadMoreSuggestedCooks() }, "BrowseModelFragment")
            }
        }
    }

    /**
     * The current page's request travels with the recipe, so the detail screen knows which search
     * it came from.
     */
    override fun onRecipeClicked(recipe: RecipeInfo) {
        val intent = Intent(this, RecipeDetailTabsActivity::class.java)
        intent.putExtra("RecipeInfoKey", recipe)
        intent.putExtra("AssociatedSearchRequest", currentTabSearchRequest)
        intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, SearchActivity::class.java)
        startActivity(intent)
    }

    /**
     * Each browse item carries the intent to launch, and its title names the analytics event.
     */
    override fun onClicked(item: BrowseListItem) {
        Analytics.trackEvent("Search", item.title + " Clicked")
        startActivity(item.intent)
    }

    /**
     * The model fragment's category updates reach the browse view fragments only while they are
     * attached under these tags.
     */
    override fun onGeneralSearchCategoriesChanged(categories: ArrayList<Section<BrowseListItem>>) {
        performActionOnFragment({ browseAllRecipesViewFragment: BrowseSearchViewFragment -> browseAllRecipesViewFragment.onListChanged(categories) }, "BrowseAllRecipesViewFragment")
    }

    override fun onMyRecipeSearchCategoriesChanged(myRecipeCategories: ArrayList<Section<BrowseListItem>>) {
        performActionOnFragment({ browseMyRecipesViewFragment: BrowseSearchViewFragment -> browseMyRecipesViewFragment.onListChanged(myRecipeCategories) }, "BrowseMyRecipesViewFragment")
    }

    override fun onSuggestedCookListChanged(suggestedCooksList: ArrayList<Section<UserSnapshot>>) {
        // "Search Cooks" is the cooks page's tag in browse mode, from getTag.
        performActionOnFragment({ browseCooksViewFragment: BrowseCooksViewFragment -> browseCooksViewFragment.onListChanged(suggestedCooksList) }, "Search Cooks")
    }

    /**
     * Passes the whole list plus the index of the changed item, so the view can update one row.
     */
    override fun onSuggestedCookItemChanged(suggestedCooksList: ArrayList<Section<UserSnapshot>>, index: Int) {
        performActionOnFragment({ browseCooksViewFragment: BrowseCooksViewFragment -> browseCooksViewFragment.onListItemChanged(suggestedCooksList, index) }, "Search Cooks")
    }

    override fun onUserClicked(snapshot: UserSnapshot?) {
        if (snapshot != null) {
            val intent = Intent(this, UserProfileActivity::class.java)
            intent.putExtra("UserSnapshotKey", snapshot)
            intent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, SearchActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Follow state is handled by BrowseModelFragment; a null snapshot does nothing.
     */
    override fun onFollowButtonClicked(snapshot: UserSnapshot?) {
        if (snapshot == null) return
        performActionOnFragment({ browseModelFragment: BrowseModelFragment -> browseModelFragment.onFollowStateChanged(snapshot) }, "BrowseModelFragment")
    }

    /**
     * View fragments call this to ask for their data. Browse pages read the current lists from
     * BrowseModelFragment and return early if it is missing. Search pages ask their loader or
     * model fragment to re-deliver results for the stored request, and do nothing before the first
     * submit.
     */
    override fun onListRequested(listTag: String?, position: Int) {
        when (listTag) {
            "BrowseMyRecipesViewFragment" -> {
                val fragment = findFragmentByTag(this, "BrowseModelFragment") as BrowseModelFragment? ?: return
                performActionOnFragment({ browseMyRecipesViewFragment: BrowseSearchViewFragment -> browseMyRecipesViewFragment.onListChanged(fragment.getMyRecipesCategories()) }, "BrowseMyRecipesViewFragment")
            }
            "BrowseAllRecipesViewFragment" -> {
                val fragment = findFragmentByTag(this, "BrowseModelFragment") as BrowseModelFragment? ?: return
                performActionOnFragment({ browseAllRecipesViewFragment: BrowseSearchViewFragment -> browseAllRecipesViewFragment.onListChanged(fragment.getCategories()) }, "BrowseAllRecipesViewFragment")
            }
            "Search Cooks" -> {
                val fragment = findFragmentByTag(this, "BrowseModelFragment") as BrowseModelFragment? ?: return
                performActionOnFragment({ browseCooksViewFragment: BrowseCooksViewFragment -> browseCooksViewFragment.onListChanged(fragment.getCookSuggestions()) }, "Search Cooks")
            }
            "SearchAllFragment" -> if (allRecipesSearchRequest != null) {
                (supportLoaderManager.getLoader<Any>(0) as RecipeSearchLoader<*>).requestSearchResults(allRecipesSearchRequest!!)
            }
            "SearchMyRecipesFragment" -> {
                val loader = supportLoaderManager.getLoader<Any>(1) as RecipeSearchLoader<*>
                if (myRecipesSearchRequest != null) {
                    loader.requestSearchResults(myRecipesSearchRequest!!)
                }
            }
            "SearchCooksFragment" -> {
                val fragment = findFragmentByTag(this, "CookSearchModelFragment") as CookSearchModelFragment? ?: return
                if (cookSearchRequest != null) {
                    fragment.requestSearchResults(cookSearchRequest!!)
                }
            }
        }
    }

    override fun onFollowActionFailed(message: String?) {
        Utils.showSnackbar(this, message)
    }

    /**
     * A grocery tile is marked as added and its item queued for sync, without leaving the screen.
     * Recipe tiles reuse onRecipeClicked. Collection tiles open a results screen for the
     * collection, and display tiles follow their own deep link.
     */
    override fun onCustomAdClicked(ad: NativeAdvertisement) {
        if (ad is SponsoredAddToGroceryListTile) {
            ad.isAddedToGroceryList = true
            GroceryListSyncJobIntentService.startServiceToAddItemToGroceryList(ad.item)

        } else if (ad is SponsoredRecipeTile) {
            onRecipeClicked(ad.recipeInfo)
        } else if (ad is SponsoredCollectionTile) {
            val collection = ad.recipeCollection
            val intent = Intent(this, SearchResultsActivity::class.java)
            intent.putExtra("SearchRequest", CollectionPagingRequest(collection))
            startActivity(intent)
        } else if (ad is SponsoredDisplayTile) {
            startActivity(ad.getDeeplinkIntent())
        }
    }

    /**
     * The result counts only for the follow-upgrade request code, with data present and RESULT_OK.
     * The user to follow is read from the "FollowUser" extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == resources.getInteger(R.integer.follow_user_upgrade_required) && data != null) {
            // Upgrade to premium activity return intent
            val user = data.getParcelableExtra("FollowUser") as UserSnapshot?
            if (resultCode == Activity.RESULT_OK) {
                performActionOnFragment({ browseModelFragment: BrowseModelFragment -> browseModelFragment.updateFollowStateForUser(user) }, "BrowseModelFragment")
            }
        }
    }

    /**
     * Acts only when the network was down before. Searches are rerun from the stored requests in
     * search mode; otherwise the browse categories are refreshed.
     */
    override fun onNetworkConnected(networkWasDisconnected: Boolean) {
        super.onNetworkConnected(networkWasDisconnected)
        if (networkWasDisconnected) {
            if (isInSearchMode) {
                val allRecipesLoader = supportLoaderManager.getLoader<Any>(0) as RecipeSearchLoader<T>
                if (allRecipesSearchRequest != null) {
                    allRecipesLoader.performSearch(allRecipesSearchRequest!!)
                }
                val myRecipesLoader = supportLoaderManager.getLoader<Any>(1) as RecipeSearchLoader<T>
                if (myRecipesSearchRequest != null) {
                    myRecipesLoader.performSearch(myRecipesSearchRequest!!)
                }
                performActionOnFragment({ cookSearchModelFragment: CookSearchModelFragment -> cookSearchRequest?.let { cookSearchModelFragment.performSearch(it) } }, "CookSearchModelFragment")
            } else {
                performActionOnFragment(BrowseModelFragment::refreshBrowseCategories, "BrowseModelFragment")
            }
        }
    }

    /**
     * A tagged state pager adapter that builds browse or result fragments depending on
     * isInSearchMode; page titles come from the pages array.
     */
    inner class SearchFragmentAdapter(fm: FragmentManager, private val pages: Array<String>) : TaggedFragmentStatePagerAdapter(fm) {

        /**
         * Creating a result fragment also starts its search through the loader or model fragment.
         * A notifyDataSetChanged that replaces pages therefore starts fresh searches. Browse
         * fragments are seeded with the model fragment's current lists, or an empty list if it is
         * missing.
         */
        override fun getItem(position: Int): Fragment? {
            when (position) {
                0 -> {
                    // All recipes
                    if (isInSearchMode) {
                        val loader = supportLoaderManager.getLoader<Any>(0) as RecipeSearchLoader<T>
                        val request = allRecipesSearchRequest
                        if (request != null) {
                            loader.performSearch(request)
                        }
                        // RESULT keeps only transformed images in Glide's disk cache. My recipes
                        // below use ALL, which also keeps the source images.
                        return RecipeSearchResultsViewFragment.newInstance<T>(DiskCacheStrategy.RESULT)
                    } else {
                        val fragment = findFragmentByTag<BrowseModelFragment>(this@SearchActivity, "BrowseModelFragment")
                        return BrowseSearchViewFragment.newInstance(fragment?.categories ?: ArrayList())
                    }
                }
                1 -> {
                    // My recipes
                    if (isInSearchMode) {
                        val loader = supportLoaderManager.getLoader<Any>(1) as RecipeSearchLoader<T>
                        val request = myRecipesSearchRequest
                        if (request != null) {
                            loader.performSearch(request)
                        }
                        return RecipeSearchResultsViewFragment.newInstance<T>(DiskCacheStrategy.ALL)
                    } else {
                        val fragment = findFragmentByTag<BrowseModelFragment>(this@SearchActivity, "BrowseModelFragment")
                        return BrowseSearchViewFragment.newInstance(fragment?.myRecipesCategories ?: ArrayList())
                    }
                }
                2 -> {
                    // Cook search
                    if (isInSearchMode) {
                        this@SearchActivity.performActionOnFragment({ cookSearchModelFragment: CookSearchModelFragment -> cookSearchRequest?.let { cookSearchModelFragment.performSearch(it) } }, "CookSearchModelFragment")
                        return CookSearchResultsViewFragment.newInstance()
                    } else {
                        val fragment = findFragmentByTag<BrowseModelFragment>(this@SearchActivity, "BrowseModelFragment")
                        return BrowseCooksViewFragment.newInstance(fragment?.cookSuggestions ?: ArrayList())
                    }
                }
                else -> return null
            }
        }

        /**
         * These tags are the keys used by onEndReached, onListRequested and the list callbacks.
         * Each page has one tag per mode.
         */
        override fun getTag(position: Int): String? {
            when (position) {
                0 -> return if (isInSearchMode) "SearchAllFragment" else "BrowseAllRecipesViewFragment"
                1 -> return if (isInSearchMode) "SearchMyRecipesFragment" else "BrowseMyRecipesViewFragment"
                2 -> return if (isInSearchMode) "SearchCooksFragment" else "Search Cooks"
                else -> return null
            }
        }

        override fun getCount(): Int = 3

        override fun getPageTitle(position: Int): CharSequence = pages[position]

        /**
         * When the mode flips, fragments of the other mode report POSITION_NONE, so the pager
         * destroys them and asks getItem for replacements. Fragments that already match the mode
         * keep the default answer.
         */
        override fun getItemPosition(`object`: Any): Int {
            if (isInSearchMode && (`object` is BrowseSearchViewFragment || `object` is BrowseCooksViewFragment)) return PagerAdapter.POSITION_NONE
            if (!isInSearchMode && (`object` is RecipeSearchResultsViewFragment<*> || `object` is CookSearchResultsViewFragment)) return PagerAdapter.POSITION_NONE
            return super.getItemPosition(`object`)
        }
    }

    companion object {

        /**
         * Intent extra key giving the initial page index; onCreate reads it only on first
         * creation.
         */
        val INIT_TAB_INDEX = "InitTabIndex"
    }
}
