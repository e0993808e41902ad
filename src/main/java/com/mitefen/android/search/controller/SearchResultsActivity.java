/*
 * Shows a paged list of recipe search results with native ads mixed in, a banner zone and an
 * upsell path for gated results. The search request comes from the launching intent or from saved
 * state, and is kept in searchRequest for the whole lifetime of the screen. Loader 1 fetches
 * results and loader 2 fetches native ads, both into the searchResults fragment. Scrolling to the
 * end, returning from an upgrade and reconnecting to the network all reuse these loader ids to
 * page, reload or rerun the search. Clicks on recipes, users and sponsored tiles open other
 * screens and pass the request along where needed.
 */
package com.mitefen.android.search.controller;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdRequest;
import com.mitefen.android.advertising.NativeAdsLoader;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.advertising.NativeTargetable;
import com.mitefen.android.advertising.Targetable;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.base.BaseAdsActivity;
import com.mitefen.android.base.RecyclerViewFragmentListener;
import com.mitefen.android.grocerylist.model.service.GroceryListSyncJobIntentService;
import com.mitefen.android.recipe.controller.RecipeDetailTabsActivity;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.RecipeSearchLoader;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.search.model.api.requests.CollectionPagingRequest;
import com.mitefen.android.search.model.api.requests.FilterablePagingRequest;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.search.view.AdSupportedRecipeSearchResultsAdapter;
import com.mitefen.android.search.view.RecipeSearchResultsViewFragment;
import com.mitefen.android.search.view.UpsellRecipeSearchResultsViewFragment;
import com.mitefen.android.social.UserProfileActivity;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.spotlight.model.api.SponsoredCollectionTile;
import com.mitefen.android.spotlight.model.api.SponsoredDisplayTile;
import com.mitefen.android.spotlight.model.api.SponsoredRecipeTile;
import com.mitefen.android.util.list.EndlessScrollListener;

import icepick.State;

import java.util.Arrays;
import java.util.List;

public class SearchResultsActivity extends BaseAdsActivity implements AdSupportedRecipeSearchResultsAdapter.OnAdSupportedSearchResultClickedListener, EndlessScrollListener.OnEndReachedListener, UpsellRecipeSearchResultsViewFragment.UpsellSearchResultsViewListener, RecyclerViewFragmentListener {
  /**
   * Also saved and restored by hand under the "SearchRequest" key. onCreate reads it from the
   * bundle directly.
   */
  @State private PagingRequest searchRequest;
  public UpsellRecipeSearchResultsViewFragment searchView;

  @BindView(R.id.toolbar)
  public Toolbar toolbar;

  @BindView(R.id.publisherVeldaRixView)
  public AaZoneView publisherVeldaRixView;

  /**
   * The cast needs request to be a Targetable. The ad unit is the test backfill unit when the
   * preference is on, and otherwise the search-result unit. The ad count is sized to the request's
   * page size.
   */
  public final NativeAdRequest generateAdRequest(PagingRequest request) {
    return new NativeAdRequest(
            request.getTag(),
            Arrays.asList((Targetable) request),
            Preferences.INSTANCE.getShowGoogleFillerAds() ? getString(R.string.test_native_backfill_google_ad) : AdvertisingUtils.getAdUnitId(R.string.search_result_ad_unit_id),
                getString(AdvertisingUtils.useLegacyDFPPremium() ?
                    R.string.dfp_premium_spotlight_general_native_ad_format_id: R.string.dfp_smb_spotlight_general_native_ad_format_id),
            true,
            true,
            getNumAdsPerPage(request));
  }

  /**
   * For example, 20 results per page with a gap of 6 gives round(3.33) = 3 ads. A gap of zero or
   * below gives 0 ads instead of dividing by zero. The fragment's own gap is used when the
   * fragment exists; otherwise the remote-config interval is rounded to an int.
   */
  public final int getNumAdsPerPage(PagingRequest request) {
    final RecipeSearchResultsViewFragment searchView = (RecipeSearchResultsViewFragment) getSupportFragmentManager().findFragmentById(R.id.searchResults);
    final int minimumAdGap;
    if (searchView != null) {
      minimumAdGap = searchView.getMinimumGapBetweenAds();
    } else {
      minimumAdGap = (int) Math.round(MiteFenApplication.getRemoteConfig().getDouble("native_search_ad_placement_minimum_interval"));
    }
    return (minimumAdGap > 0) ? (Math.round((float) request.getResultsPerPage() / minimumAdGap)): 0;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search_results);
    // Must run after setContentView and before toolbar or publisherVeldaRixView is touched,
    // because it assigns both fields.
    ButterKnife.bind(this);
    searchView = (UpsellRecipeSearchResultsViewFragment) getSupportFragmentManager().findFragmentById(R.id.searchResults);

    // On a fresh launch the request comes from the intent. After recreation it comes from the
    // bundle written in onSaveInstanceState.
    if (savedInstanceState == null) {
      Intent intent = getIntent();
      if (intent == null) {
        finish();
        return;
      }
      searchRequest = intent.getParcelableExtra("SearchRequest");
      // A system search intent builds a keyword request when none was passed in.
      if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
        if (searchRequest == null) {
          searchRequest = new FilterablePagingRequest();
        }
        String query = intent.getStringExtra(SearchManager.QUERY);
        if (!TextUtils.isEmpty(query)) {
          // The query is split on runs of whitespace, so "pasta  bake" adds two keywords: "pasta"
          // and "bake".
          String[] keywords = query.split("\\s+");
          for (String keyword : keywords) {
            ((FilterablePagingRequest) searchRequest).addKeyword(keyword);
          }
        }
      }
      // A launch that yields no request closes the screen, because every later step needs one.
      if (searchRequest == null) {
        finish();
        return;
      }
    } else {
      searchRequest = savedInstanceState.getParcelable("SearchRequest");
    }

    searchView.setRequiredUserLevel(searchRequest.requiredUserLevelForUnlimitedAccess());

    // Loader ids 1 and 2 are the handles that onEndReached, onListRequested, onActivityResult and
    // onNetworkConnected later look up.
    getSupportLoaderManager().initLoader(1, null, new SearchLoaderCallbacks<>(this, null, R.id.searchResults, new PagingRequest[] { searchRequest }));
    // The ad loader is only started when the request supports native ads. The same check guards ad
    // paging in onEndReached.
    if (searchRequest instanceof NativeTargetable && ((NativeTargetable) searchRequest).getAreNativeAdsSupported()) {
      getSupportLoaderManager().initLoader(2, null, new SearchAdLoaderCallbacks<>(this, null, R.id.searchResults, new NativeAdRequest[] {generateAdRequest(searchRequest)}));
    }
    // A non-empty "TitleKey" extra overrides the request's own title.
    String title = TextUtils.isEmpty(getIntent().getStringExtra("TitleKey")) ? searchRequest.getTitle() : getIntent().getStringExtra("TitleKey");
    toolbar.setTitle(title);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });

    initVeldaRix("100864", false, "SEARCH RESULTS ACTIVITY - ON START");
  }

  @Override
  public void onStart() {
    super.onStart();

    // The zone view follows the activity's start and stop so it runs only while the screen is
    // visible.
    publisherVeldaRixView.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();

    publisherVeldaRixView.onStop();
  }

  @Override
  public Toolbar getToolbar() {
    return toolbar;
  }

  @Override
  public int getAdZoneResId() {
    // Tablets and phones use different banner zone ids.
    if (MiteFenApplication.getINSTANCE().getResources().getBoolean(R.bool.isTablet)) {
      return R.string.veldarix_bannerad_tablet_zoneid;
    }
    else {
      return R.string.veldarix_bannerad_zoneid;
    }
  }

  @Override
  public List<Targetable> getTargetableList() {
    // Ad targeting uses the search request itself when it is Targetable, and otherwise falls back
    // to the base list.
    if (searchRequest instanceof Targetable) {
      return Arrays.asList((Targetable) searchRequest);
    }
    else {
      return super.getTargetableList();
    }
  }

  @Override
  public void onRecipeClicked(RecipeInfo recipeInfo) {
    // The request is attached to the detail intent so the detail screen knows which search it came
    // from.
    Analytics.trackEvent("Search", "Recipe Clicked", searchRequest.getTitle());
    Intent recipeIntent = new Intent(this, RecipeDetailTabsActivity.class);
    recipeIntent.putExtra("RecipeInfoKey", recipeInfo);
    recipeIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, this.getClass());
    recipeIntent.putExtra("AssociatedSearchRequest", searchRequest);
    startActivity(recipeIntent);
  }

  @Override
  public void onUserClicked(UserSnapshot user) {
    Intent userIntent = new Intent(this, UserProfileActivity.class);
    userIntent.putExtra("UserSnapshotKey", user);
    userIntent.putExtra(BaseActivity.PARENT_ACTIVITY_CLASS_KEY, this.getClass());
    startActivity(userIntent);
  }

  @Override
  public void onEndReached(String cursor) {
    // Loads the next page into the existing results loader. Getting the loader by id returns null
    // if it was never started.
    RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
    if (searchLoader != null) {
      // Sets a static adapter flag before the next page arrives. It is shared by every adapter
      // instance.
      AdSupportedRecipeSearchResultsAdapter.hasExtraItemsToRemove = true;
      searchLoader.loadMore(searchRequest);
    }

    if (searchRequest instanceof NativeTargetable && ((NativeTargetable) searchRequest).getAreNativeAdsSupported()) {
      NativeAdsLoader adsLoader = (NativeAdsLoader) getSupportLoaderManager().getLoader(2);
      if (adsLoader != null) {
        // A fresh ad request is built for each page, so the ad count follows the current page
        // size.
        adsLoader.loadAds(generateAdRequest(searchRequest));
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Writes the same key that onCreate reads when savedInstanceState is not null.
    outState.putParcelable("SearchRequest", searchRequest);
  }

  @Override
  public void onUpsellClicked(String requiredUserLevel) {
    // Only "free" and "pro" start a flow; any other level does nothing. Both use the request code
    // that onActivityResult checks.
    switch (requiredUserLevel) {
      case "free":
        onAccountRequired(R.integer.search_results_upgrade_required, new Intent());
        break;
      case "pro":
        onProRequired(R.integer.search_results_upgrade_required, searchRequest.getUrl(), new Intent());
        break;
    }
  }

  @Override
  public void onListRequested(String tag, int id) {
    RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
    // Responds only to the results list, and only once the loader and the request both exist.
    if (id == R.id.searchResults && searchLoader != null && searchRequest != null) {
      searchLoader.requestSearchResults(searchRequest);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
    // The request code is compared against the integer resource value that onUpsellClicked passes
    // on.
    if (requestCode == getResources().getInteger(R.integer.search_results_upgrade_required)) {
      if (resultCode == Activity.RESULT_OK && searchLoader != null && searchRequest != null) {
        // After a successful upgrade, paging restarts from the first page. The view is told the
        // new access level before the search reruns.
        searchRequest.resetPage();
        if (searchView != null) {
          searchView.onLoadingNewData(searchRequest.requiredUserLevelForUnlimitedAccess());
        }
        searchLoader.performSearch(searchRequest);
      }
    }
  }

  @Override
  public void onNetworkConnected(boolean isAfterConnectionChange) {
    super.onNetworkConnected(isAfterConnectionChange);
    RecipeSearchLoader searchLoader = (RecipeSearchLoader) getSupportLoaderManager().getLoader(1);
    // Reruns the search only when connectivity came back after a change, not on the first
    // connection report.
    if (isAfterConnectionChange) {
      if (searchRequest != null && searchLoader != null) {
        searchLoader.performSearch(searchRequest);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (searchRequest != null) {
      Analytics.trackScreen(searchRequest.getUrl());
    }
  }

  @Override
  public void onCustomAdClicked(NativeAdvertisement nativeAdvertisement) {
    // Each tile type is checked on its own rather than with else-if. An object matching several
    // types would trigger every matching action.
    if (nativeAdvertisement instanceof SponsoredAddToGroceryListTile) {
      SponsoredAddToGroceryListTile addToGroceryListTile = (SponsoredAddToGroceryListTile) nativeAdvertisement;
      // Marks the tile as added before the background service is started.
      addToGroceryListTile.isAddedToGroceryList = true;
      GroceryListSyncJobIntentService.startServiceToAddItemToGroceryList(addToGroceryListTile.item);
    }

    if (nativeAdvertisement instanceof SponsoredRecipeTile) {
      onRecipeClicked(((SponsoredRecipeTile) nativeAdvertisement).recipeInfo);
    }

    if (nativeAdvertisement instanceof SponsoredCollectionTile) {
      RecipeCollection recipeCollection = ((SponsoredCollectionTile) nativeAdvertisement).recipeCollection;
      // Opens a new instance of this screen. It carries a collection request under the
      // "SearchRequest" key that onCreate reads.
      Intent collectionIntent = new Intent(this, SearchResultsActivity.class);
      collectionIntent.putExtra("SearchRequest", new CollectionPagingRequest(recipeCollection));
      startActivity(collectionIntent);
    }

    if (nativeAdvertisement instanceof SponsoredDisplayTile) {
      startActivity(((SponsoredDisplayTile) nativeAdvertisement).getDeeplinkIntent());
    }
  }

  @Override
  public int getAdUnitSuffixResId() {
    return R.string.search_display_ad_unit_id;
  }
}
