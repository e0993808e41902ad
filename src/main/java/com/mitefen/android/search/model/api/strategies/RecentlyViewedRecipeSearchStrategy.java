/*
 * Runs a recently-viewed recipe search through Volley and reports it as a RecipeSearchResult. The
 * two-argument performSearch wraps the caller's listener in a RecentlyViewedResponseListener. It
 * then passes that listener to the three-argument form, which builds an authenticated GET from the
 * PagingRequest and queues it. When all results are wanted, an aggregator sits between Volley and
 * that listener and collects 50-item pages. It rewrites the shared request's page number and
 * re-issues the request until a page comes back short or null, then hands on the merged list.
 */
package com.mitefen.android.search.model.api.strategies;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.Aggregator;
import com.mitefen.android.network.utils.Aggregator.LoadMoreListener;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecentlyViewedRecipe;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.api.RecipeSearchResult;
import com.mitefen.android.search.model.api.SearchFacade.BaseSearchListener;
import com.mitefen.android.search.model.api.SearchFacade.RecipeSearchRequestListener;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecentlyViewedRecipeSearchStrategy implements RecipeSearchStrategy {

  @Override
  public void performSearch(final PagingRequest request, RecipeSearchRequestListener listener) {
    // The same object serves as success and error listener, so either outcome reaches one place.
    RecentlyViewedResponseListener responseListener = new RecentlyViewedResponseListener(request, listener);
    performSearch(request, responseListener, responseListener);
  }

  public final void performSearch(final PagingRequest searchRequest,
                                  Listener<List<RecentlyViewedRecipe>> listener,
                                  ErrorListener errorListener) {
    // Retrieve all results, and collect them via an aggregator
    if (searchRequest.retrieveAllResults() && !(listener instanceof TimestampedRecipeSearchResultAggregator)) {
      searchRequest.resetPage();
      TimestampedRecipeSearchResultAggregator aggregator
          = new TimestampedRecipeSearchResultAggregator(new LoadMoreListener<TimestampedRecipeSearchResultAggregator>() {
        @Override
        public void loadMoreResults(TimestampedRecipeSearchResultAggregator aggregator, int page, int recipes_per_page) {
          // One PagingRequest is reused for all pages, so its page number must be changed before
          // the next request reads its parameters.
          searchRequest.setPageNumber(page);
          performSearch(searchRequest, aggregator, aggregator);
        }
      }, listener, errorListener);
      // From here on Volley reports to the aggregator, and the original listeners are reached only
      // through it.
      listener = aggregator;
      errorListener = aggregator;
    }

    Type listType = new TypeToken<List<RecentlyViewedRecipe>>() {
    }.getType();

    GsonRequest<List<RecentlyViewedRecipe>> recipeSearchRequest = new GsonRequest<>(
        new RequestParameters.Builder<List<RecentlyViewedRecipe>>(Request.Method.GET, searchRequest.getUrl(), listType,
                                                                   listener, errorListener)
                                                                   .addUrlParameters(searchRequest.getParameters())
                                                                   .buildMiteFenAuthenticated());
    recipeSearchRequest.setPriority(searchRequest.getPriority());

    MiteFenApplication.addToRequestQueue(recipeSearchRequest, searchRequest.getTag());
  }

  /**
   * Adapts Volley callbacks to a RecipeSearchRequestListener, delivering at most one completion or
   * failure.
   */
  public class RecentlyViewedResponseListener implements Listener<List<RecentlyViewedRecipe>>, ErrorListener {

    public final PagingRequest request;
    /**
     * Held weakly so a pending request does not keep the caller alive; cleared after the first
     * delivered callback so later ones are ignored.
     */
    public WeakReference<RecipeSearchRequestListener> listener;

    public RecentlyViewedResponseListener(PagingRequest request, RecipeSearchRequestListener listener) {
      this.request = request;
      this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onResponse(List<RecentlyViewedRecipe> recipes) {
      // A null body is reported as a failure with the no-results message rather than as an empty
      // result.
      if (recipes == null) {
        onErrorResponse(new VolleyError(MiteFenApplication.getINSTANCE().getString(R.string.no_results)));
      } else {
        RecipeSearchResult searchResults = convertResultsToSearchResult(recipes);
        RecipeSearchRequestListener callback = getListener();
        if (callback != null) {
          callback.onSearchCompleted(request.getTag(), searchResults);
          listener = null;
        }
      }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      BaseSearchListener searchListener = getListener();
      if (searchListener != null) {
        int status = VolleyUtils.getStatusCode(error);
        searchListener.onSearchFailed(request.getTag(), status);
        listener = null;
      }
    }

    public final RecipeSearchRequestListener getListener() {
      RecipeSearchRequestListener l = null;
      if (listener != null) {
        l = listener.get();
      }
      return l;
    }

    /**
     * Keeps only each entry's recipeInfo, in server order; three viewed entries give a result with
     * resultCount 3.
     */
    public final RecipeSearchResult convertResultsToSearchResult(List<RecentlyViewedRecipe> recipes) {
      ArrayList<RecipeInfo> recipeInfos = new ArrayList<>();
      RecipeSearchResult results = new RecipeSearchResult();
      for (RecentlyViewedRecipe rvr : recipes) {
        recipeInfos.add(rvr.recipeInfo);
      }
      results.results = recipeInfos;
      results.resultCount = recipeInfos.size();
      return results;
    }
  }

  public class TimestampedRecipeSearchResultAggregator extends Aggregator
    implements Listener<List<RecentlyViewedRecipe>> {
    public final ArrayList<RecentlyViewedRecipe> recipes = new ArrayList<>();
    public final Response.Listener<List<RecentlyViewedRecipe>> listener;
    /**
     * Starts at 1 and is pre-incremented, so the first follow-up asks for page 2.
     */
    public int mCurrentPage = 1;

    public TimestampedRecipeSearchResultAggregator(LoadMoreListener<TimestampedRecipeSearchResultAggregator> aggregatorLoadMoreListener,
                                                   Listener<List<RecentlyViewedRecipe>> listener, ErrorListener errorListener) {
      super(aggregatorLoadMoreListener, errorListener);

      this.listener = listener;
    }

    @Override
    public void onResponse(List<RecentlyViewedRecipe> recipes) {
      if (recipes == null) {
        notifyListenerOfCompletion();
      } else {
        this.recipes.addAll(recipes);
        // Exactly 50 is taken to mean more may follow. For 120 recipes the pages hold 50, 50 and
        // 20, and the short third page ends the loop. For exactly 100, a third empty or null page
        // ends it.
        if (recipes.size() == 50) {
          loadMoreListener.loadMoreResults(this, ++mCurrentPage, 50);
        } else {
          notifyListenerOfCompletion();
        }
      }
    }

    public final void notifyListenerOfCompletion() {
      listener.onResponse(recipes);
    }

  }

}
