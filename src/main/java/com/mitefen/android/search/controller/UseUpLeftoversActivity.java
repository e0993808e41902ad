/*
 * Runs a recipe search driven by ingredient tokens the user types, with up to three tokens at
 * once. Adding or removing a token changes the shared searchRequest, and submitSearch then re-runs
 * the search loader and rebuilds the native ad loader from that same request. Paging, list
 * requests and reconnects all reuse searchRequest, which is null whenever no ingredient is
 * entered. A layout listener guesses whether the soft keyboard is open and clears the field's
 * focus when it closes. Clicks on recipes, users and sponsored tiles open other activities.
 */
package com.mitefen.android.search.controller;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdRequest;
import com.mitefen.android.advertising.NativeAdsLoader;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.advertising.Targetable;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.base.BaseAdsActivity;
import com.mitefen.android.base.RecyclerViewFragmentListener;
import com.mitefen.android.grocerylist.model.AutocompleteLoader;
import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.grocerylist.view.GroceryListAutocompleteAdapter;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.RecipeSearchLoader;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.search.model.api.requests.CollectionPagingRequest;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.search.view.AdSupportedRecipeSearchResultsAdapter;
import com.mitefen.android.search.view.RecipeSearchResultsViewFragment;
import com.mitefen.android.social.UserProfileActivity;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.spotlight.model.api.SponsoredCollectionTile;
import com.mitefen.android.spotlight.model.api.SponsoredDisplayTile;
import com.mitefen.android.spotlight.model.api.SponsoredRecipeTile;
import com.mitefen.android.spotlight.model.api.Tile;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.list.EndlessScrollListener;
import com.mitefen.android.util.loader.Catchable;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.chips.IngredientTokenCompleteTextView;
import com.mitefen.android.widgets.chips.TokenCompleteTextView;

import icepick.State;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Search by ingredients Activity - using the regular search pipeline with ingredient tokens
 */
public class UseUpLeftoversActivity<T extends Tile & NativeAdvertisement> extends BaseAdsActivity
        implements AdSupportedRecipeSearchResultsAdapter.OnAdSupportedSearchResultClickedListener,
        EndlessScrollListener.OnEndReachedListener,
        RecyclerViewFragmentListener, TokenCompleteTextView.TokenListener<IngredientInfo>,
        OnKeyboardVisibilityListener {

    /**
     * These views are assigned by ButterKnife.bind in onCreate, so they are null before that call
     * and are set back to null by the binding's unbind.
     */
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    /**
     * Shown while no ingredient is entered, and hidden once a search has been submitted.
     */
    @BindView(R.id.ll_use_up_leftovers_intro)
    public View introView;
    @BindView(R.id.activity_root_view)
    public View rootView;
    @BindView(R.id.ingredient_token_complete_view)
    public IngredientTokenCompleteTextView ingredientTokenCompleteTextView;
    @BindView(R.id.publisherVeldaRixView)
    public AaZoneView publisherVeldaRixView;
    /**
     * Created on the first autocomplete result; later results only replace its list.
     */
    public GroceryListAutocompleteAdapter groceryListAutocompleteAdapter;
    /**
     * Looked up once in onCreate and may be null, so every use checks it first.
     */
    public RecipeSearchResultsViewFragment searchView;
    @State
    private FilterablePagingRequest searchRequest;

    @Override
    public List<Targetable> getTargetableList() {
        // Returns null rather than an empty list when there is no search to target.
        return searchRequest != null ? Arrays.<Targetable>asList(searchRequest) : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, or no required views would be found.
        setContentView(R.layout.activity_use_up_leftovers);
        ButterKnife.bind(this);

        searchView = (RecipeSearchResultsViewFragment) getSupportFragmentManager().findFragmentById(R.id.searchResultsView);

        // On recreation, a surviving request means results were already showing, so the intro
        // stays hidden and the keyboard is left in its current state.
        if (savedInstanceState != null) {
            if (searchRequest != null) {
                introView.setVisibility(View.GONE);
            }
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it doesn't linger over the parent screen.
                Utils.hideKeyboard(ingredientTokenCompleteTextView);
                IntentUtils.navigateUp(UseUpLeftoversActivity.this);
            }
        });

        // Loader ids: 1 = search results, 2 = search ads, 111 = autocomplete
        getSupportLoaderManager().initLoader(1, null, new SearchLoaderCallbacks<>(this, null, R.id.searchResultsView, searchRequest != null ? new PagingRequest[]{searchRequest} : null));
        // The ad loader gets a request only when a search exists and supports native ads;
        // otherwise it starts with a null request array.
        getSupportLoaderManager().initLoader(2, null, new SearchAdLoaderCallbacks<>(this, null, R.id.searchResultsView, searchRequest != null && searchRequest.getAreNativeAdsSupported() ? new NativeAdRequest[]{generateAdRequest(searchRequest)} : null));

        // The token rules are set before the listener is attached.
        setupIngredientTokenAutocompleteTextView();
        ingredientTokenCompleteTextView.setTokenListener(this);
        getSupportLoaderManager().initLoader(111, null, new LoaderManager.LoaderCallbacks<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>>() {
            @Override
            public Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> onCreateLoader(int loaderId, Bundle loaderArgs) {
                return new AutocompleteLoader(UseUpLeftoversActivity.this);
            }

            @Override
            public void onLoadFinished(Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> listLoader, Catchable<ArrayList<AutocompleteSuggestion>, LoaderError> autocompleteSuggestions) {
                // getValue throws the stored LoaderError when loading failed; the error is
                // swallowed, so any suggestions already shown stay as they were.
                try {
                    if (groceryListAutocompleteAdapter == null) {
                        groceryListAutocompleteAdapter = new GroceryListAutocompleteAdapter(UseUpLeftoversActivity.this, autocompleteSuggestions.getValue());
                        ingredientTokenCompleteTextView.setAdapter(groceryListAutocompleteAdapter);
                    } else {
                        groceryListAutocompleteAdapter.setList(autocompleteSuggestions.getValue());
                    }
                } catch (LoaderError loaderError) {
                    // Autocomplete load errors are ignored
                }
            }

            @Override
            public void onLoaderReset(Loader<Catchable<ArrayList<AutocompleteSuggestion>, LoaderError>> listLoader) {
                // On reset the list is emptied, but the adapter stays attached to the text view.
                if (groceryListAutocompleteAdapter != null) {
                    groceryListAutocompleteAdapter.setList(new ArrayList<AutocompleteSuggestion>());
                }
            }
        });

        // The activity listens to itself, so keyboard changes reach onKeyboardVisibilityChanged.
        setKeyboardVisibilityListener(this);
        initVeldaRix("VELDARIX_ZONE_ID", false, "USE UP LEFTOVERS - ON START");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad zone view is given the same start and stop calls as the activity.
        publisherVeldaRixView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        publisherVeldaRixView.onStop();
    }

    /**
     * Treats the keyboard as open when the root view is taller than the visible window frame by at
     * least 148dp. At density 3.0 the threshold is 444px, so a 2000px root with a 1300px frame
     * gives a 700px gap, which counts as shown. The listener is only told about changes.
     */
    public final void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int defaultKeyboardHeightDP = 100;
            // 100 + 48 = 148dp, turned into pixels on every layout pass.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + 48;
            private final Rect rect = new Rect();

            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                // The same Rect is reused on each pass to avoid allocating during layout.
                parentView.getWindowVisibleDisplayFrame(rect);
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Layout passes fire often, so unchanged states are dropped here.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible) {
        // Losing focus makes the focus listener shrink the field back to one line.
        if (!isVisible) {
            ingredientTokenCompleteTextView.clearFocus();
        }
    }

    //updates adapter with new search request
    public final void submitSearch() {
        // Requires a non-null searchRequest. The tag becomes the current ingredient string, and
        // onTokenAdded compares against it to skip searches that would repeat.
        searchRequest.setTag(searchRequest.getIncludedIngredientsString());
        if (searchView != null) {
            // Lets the results fragment show loading before the new results arrive.
            searchView.onLoadingNewData();
        }
        RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
        if (searchLoader != null) {
            searchLoader.performSearch(searchRequest);
        }

        // Any ad load still running for the old ingredients is cancelled, and the loader is
        // restarted with callbacks built from the new request, so stale ads don't mix with new
        // results.
        NativeAdsLoader adLoader = (NativeAdsLoader) getSupportLoaderManager().getLoader(2);
        if (adLoader != null) {
            adLoader.cancelLoad();
        }
        getSupportLoaderManager().restartLoader(2, null, new SearchAdLoaderCallbacks<>(this, null, R.id.searchResultsView, searchRequest != null && searchRequest.getAreNativeAdsSupported() ? new NativeAdRequest[]{generateAdRequest(searchRequest)} : null));
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public int getAdZoneResId() {
        // A tablet resource flag picks which banner zone string id is returned.
        return MiteFenApplication.getINSTANCE().getResources().getBoolean(R.bool.isTablet)
                ? R.string.veldarix_bannerad_tablet_zoneid : R.string.veldarix_bannerad_zoneid;
    }

    @Override
    public int getAdUnitSuffixResId() {
        return R.string.use_up_leftovers_ad_unit_id;
    }

    /**
     * The ad request uses the tag set by submitSearch and targets the search request itself. The
     * ad unit comes from a preference, the format from the legacy premium check, and the ad count
     * from getNumAdsPerPage.
     */
    public final NativeAdRequest generateAdRequest(FilterablePagingRequest request) {
        return new NativeAdRequest(request.getTag(),
                Arrays.<Targetable>asList(request),
                Preferences.INSTANCE.getShowGoogleFillerAds() ? getString(R.string.test_native_backfill_google_ad) : AdvertisingUtils.getAdUnitId(R.string.use_up_leftovers_ad_unit_id),
                getString(AdvertisingUtils.useLegacyDFPPremium() ? R.string.dfp_premium_spotlight_general_native_ad_format_id : R.string.dfp_smb_spotlight_general_native_ad_format_id),
                true, true, getNumAdsPerPage(request));
    }

    /**
     * The result is rounded: 20 results per page with a gap of 6 gives 3 ads. A gap of 0
     * or less gives no ads rather than dividing by zero.
     */
    public final int getNumAdsPerPage(FilterablePagingRequest request) {
        int minimumGabBetweenAds;
        // The fragment is looked up fresh rather than through searchView.
        RecipeSearchResultsViewFragment resultsFragment = (RecipeSearchResultsViewFragment) getSupportFragmentManager().findFragmentById(R.id.searchResultsView);
        if (resultsFragment != null) {
            minimumGabBetweenAds = resultsFragment.getMinimumGapBetweenAds();
        } else {
            // Fall back to the remote config value when the results fragment isn't available
            minimumGabBetweenAds = (int) Math.round(MiteFenApplication.getRemoteConfig().getDouble("native_search_ad_placement_minimum_interval"));
        }
        // The division is done in float before rounding, so a half rounds up: 20 results with a
        // gap of 8 gives 2.5, which becomes 3 ads.
        return minimumGabBetweenAds > 0 ? Math.round((float) request.getResultsPerPage() / minimumGabBetweenAds) : 0;
    }

    public final void setupIngredientTokenAutocompleteTextView() {
        // Duplicates are allowed and at most three tokens are kept. Clicking a token deletes it,
        // and typed text isn't turned into a token by best guess.
        ingredientTokenCompleteTextView.allowDuplicates(true);
        ingredientTokenCompleteTextView.setTokenLimit(3);
        ingredientTokenCompleteTextView.performBestGuess(false);
        ingredientTokenCompleteTextView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Delete);

        ingredientTokenCompleteTextView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        // The field grows to four lines while it has focus and goes back to one line when it loses
        // it.
        ingredientTokenCompleteTextView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                ingredientTokenCompleteTextView.setLines(4);
            } else {
                ingredientTokenCompleteTextView.setLines(1);
            }
        });
    }

    @Override
    public void onRecipeClicked(RecipeInfo recipeInfo) {
        // A null recipe is ignored. The current search request goes along so the detail screen can
        // relate the recipe to this search.
        if (recipeInfo != null) {
            Analytics.trackEvent("Search", "Recipe Clicked", "Use Up Leftovers");
            Intent recipeDetailIntent = new Intent(this, RecipeDetailTabsActivity.class);
            recipeDetailIntent.putExtra("RecipeInfoKey", recipeInfo);
            recipeDetailIntent.putExtra("AssociatedSearchRequest", searchRequest);
            // Passes this class as the parent so up navigation from the detail screen returns
            // here.
            recipeDetailIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, this.getClass());
            startActivity(recipeDetailIntent);
        }
    }

    @Override
    public void onUserClicked(UserSnapshot user) {
        if (user != null) {
            Intent userProfileIntent = new Intent(this, UserProfileActivity.class);
            userProfileIntent.putExtra("UserSnapshotKey", user);
            userProfileIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, getClass());
            startActivity(userProfileIntent);
        }
    }

    @Override
    public void onEndReached(String tag) {
        // Loads the next page of results, and more ads only when the request supports native ads.
        if (searchRequest == null) {
            return;
        }
        RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
        if (searchLoader != null) {
            searchLoader.loadMore(searchRequest);
        }
        if (searchRequest.getAreNativeAdsSupported()) {
            NativeAdsLoader adLoader = (NativeAdsLoader) getSupportLoaderManager().getLoader(2);
            adLoader.loadAds(generateAdRequest(searchRequest));
        }
    }

    @Override
    public void onListRequested(String tag, int id) {
        RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
        // Only responds for the results view id, and only when a loader and a request both exist.
        if (id == R.id.searchResultsView && searchLoader != null && searchRequest != null) {
            searchLoader.requestSearchResults(searchRequest);
        }
    }

    @Override
    public void onNetworkConnected(boolean wasDisconnected) {
        super.onNetworkConnected(wasDisconnected);
        // The search is re-run only when the connection comes back after a disconnect, not on
        // every connect callback.
        if (wasDisconnected) {
            RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
            if (searchLoader != null && searchRequest != null) {
                searchLoader.performSearch(searchRequest);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Use Up Leftovers");
    }

    @Override
    public void finish() {
        // The keyboard is hidden before finishing, whatever path leads to finish.
        Utils.hideKeyboard(ingredientTokenCompleteTextView);
        super.finish();
    }

    @Override
    public void onCustomAdClicked(NativeAdvertisement ad) {
        // Each type check is separate, so a tile matching several types runs every matching
        // action. A grocery tile is marked as added before the sync service is started.
        if(ad instanceof SponsoredAddToGroceryListTile) {
            SponsoredAddToGroceryListTile groceryListTile = (SponsoredAddToGroceryListTile) ad;
            groceryListTile.isAddedToGroceryList = true;
            GroceryListSyncJobIntentService.startServiceToAddItemToGroceryList(groceryListTile.item);
        }
        if (ad instanceof SponsoredRecipeTile) {
            onRecipeClicked(((SponsoredRecipeTile)ad).recipeInfo);
        }
        if (ad instanceof SponsoredCollectionTile) {
            RecipeCollection collection = ((SponsoredCollectionTile)ad).recipeCollection;
            Intent collectionIntent = new Intent(this, SearchResultsActivity.class);
            // A sponsored collection opens the general results screen with a collection paging
            // request.
            collectionIntent.putExtra("SearchRequest", new CollectionPagingRequest(collection));
            startActivity(collectionIntent);
        }
        if (ad instanceof SponsoredDisplayTile) {
            Intent deeplinkIntent = ((SponsoredDisplayTile)ad).getDeeplinkIntent();
            startActivity(deeplinkIntent);
        }
    }

    @Override
    public void onTokenAdded(IngredientInfo ingredientInfo) {
        // The first token creates the request. Each added token is recorded in analytics along
        // with the new ingredient count.
        if (searchRequest == null) {
            searchRequest = new FilterablePagingRequest();
        }
        searchRequest.addIncludedIngredient(ingredientInfo);
        Analytics.trackEvent("UseUpLeftovers", "Added Ingredient", null, Long.valueOf(searchRequest.getIncludedIngredientCount()));

        RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
        // Searches only when the ingredient string differs, ignoring case, from the tag of the
        // last submitted search, and only when the search loader exists.
        if (!searchRequest.getTag().equalsIgnoreCase(searchRequest.getIncludedIngredientsString()) && searchLoader != null) {
            introView.setVisibility(View.GONE);
            submitSearch();
        }

        // Reaching exactly three ingredients, the token limit, clears the display ad unit and sets
        // up the zone view again with an empty id.
        if(searchRequest.getIncludedIngredientCount() == 3){
            this.invalidateDisplayAdUnit();
            initVeldaRix("", true, "USE UP LEFTOVERS - onTokenAdded");
        }
    }

    @Override
    public void onTokenRemoved(IngredientInfo ingredientInfo) {
        if (searchRequest == null) {
            return;
        }
        // Removing a token searches again while ingredients remain. Removing the last one shows
        // the intro, sets the request back to null so other handlers see no search, and clears the
        // results list.
        searchRequest.removeIncludedIngredient(ingredientInfo);
        Analytics.trackEvent("UseUpLeftovers", "Removed Ingredient", null, Long.valueOf(searchRequest.getIncludedIngredientCount()));

        if (searchRequest.hasIncludedIngredients()) {
            submitSearch();
        } else {
            introView.setVisibility(View.VISIBLE);
            searchRequest = null;
            if (searchView != null) {
                searchView.onListChanged(new ArrayList<Tile>());
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Only logs the capture state.
        Timber.d("hasCapture: " + hasCapture);
    }

}
