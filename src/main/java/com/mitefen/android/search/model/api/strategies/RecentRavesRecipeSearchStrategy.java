/*
 * Fetches recently raved recipes, always from the recipes/raves endpoint, and hands them to a
 * recipe search listener as an ordinary RecipeSearchResult. Each request takes its parameters,
 * priority and tag from the PagingRequest. For an all-results search, pages are chained through
 * RecentRavesRecipeSearchResultAggregator, whose load-more callback calls performSearch again for
 * each further page. RecentRavesSearchResponseListener turns the rave list into recipes and
 * forwards at most one callback to a caller it holds weakly.
 */
package com.mitefen.android.search.model.api.strategies;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.Aggregator;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecentRaveRecipe;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.api.RecipeSearchResult;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecentRavesRecipeSearchStrategy implements RecipeSearchStrategy {

    /**
     * Fetches recently raved recipes and reports them to the listener as a recipe search result.
     */
    @Override
    public void performSearch(final PagingRequest search, final SearchFacade.RecipeSearchRequestListener listener) {
        final RecentRavesSearchResponseListener internalListener = new RecentRavesSearchResponseListener(search, listener);

        performSearch(search, internalListener, internalListener);
    }

    /**
     * Fetches recently raved recipes using the richer/more complicated PagingRequest.
     */
    public final void performSearch(final PagingRequest searchRequest, Response.Listener<List<RecentRaveRecipe>> listener,
                                    Response.ErrorListener errorListener) {
        // Follow-up pages re-enter this method with the aggregator as listener. Without the
        // instanceof check, each of them would reset the page and wrap yet another aggregator, so
        // the reset page would be fetched over and over instead of advancing.
        if (searchRequest.retrieveAllResults() && !(listener instanceof RecentRavesRecipeSearchResultAggregator)) {
            searchRequest.resetPage();
            RecentRavesRecipeSearchResultAggregator aggregator = new RecentRavesRecipeSearchResultAggregator(new Aggregator.LoadMoreListener<RecentRavesRecipeSearchResultAggregator>() {
                @Override
                public void loadMoreResults(RecentRavesRecipeSearchResultAggregator aggregator, int nextPageNumber, int numResultsWanted) {
                    searchRequest.setPageNumber(nextPageNumber);
                    // Re-entry passes the aggregator itself, so the check above skips aggregation
                    // and the next page is simply queued with the same priority and tag.
                    performSearch(searchRequest, aggregator, aggregator);
                }
            }, listener, errorListener);
            listener = aggregator;
            errorListener = aggregator;
        }

        // GSON TypeToken for deserializing the return type on this facade's API.
        Type listType = (new TypeToken<List<RecentRaveRecipe>>() {
        }).getType();

        GsonRequest<List<RecentRaveRecipe>> request = new GsonRequest<>(new RequestParameters.Builder<List<RecentRaveRecipe>>(Request.Method.GET,
                "recipes/raves",
                listType,
                listener,
                errorListener)
                .addUrlParameters(searchRequest.getParameters())
                .buildMiteFenAuthenticated());
        request.setPriority(searchRequest.getPriority());
        MiteFenApplication.addToRequestQueue(request, searchRequest.getTag());
    }

    /**
     * Aggregates recipe results, requesting further pages while full pages of 50 keep arriving.
     */
    public class RecentRavesRecipeSearchResultAggregator extends Aggregator implements Response.Listener<List<RecentRaveRecipe>> {
        /**
         * Rave entries from all pages in arrival order; this list is what the final listener
         * receives, so the listener never gets null from here.
         */
        public final ArrayList<RecentRaveRecipe> recipes = new ArrayList<>();
        public final Response.Listener<List<RecentRaveRecipe>> listener;
        public int mCurrentPage = 1;

        public RecentRavesRecipeSearchResultAggregator(LoadMoreListener<RecentRavesRecipeSearchResultAggregator> loadMoreListener,
                                                       Response.Listener<List<RecentRaveRecipe>> listener,
                                                       Response.ErrorListener errorListener) {
            super(loadMoreListener, errorListener);
            this.listener = listener;
        }

        @Override
        public void onResponse(List<RecentRaveRecipe> recipes) {
            // A null page ends paging and reports what has been gathered, so the downstream null
            // check only matters for searches without an aggregator.
            if (recipes == null) {
                notifyListenerOfCompletion();
                return;
            }
            this.recipes.addAll(recipes);
            // A page of exactly 50 requests the next one; a shorter page, including an empty one,
            // completes. 130 raves arrive as 50, 50 and 30 across three requests.
            if (recipes.size() == 50) {
                mCurrentPage++;
                loadMoreListener.loadMoreResults(this, mCurrentPage, 50);
            } else {
                notifyListenerOfCompletion();
            }
        }

        public final void notifyListenerOfCompletion() {
            listener.onResponse(recipes);
        }
    }

    /**
     * Listeners don't have access to the original request initiated by the Volley framework,
     * so we'll wrap the listener so we can simplify the Facade's data model and keep
     * listeners responding to the simplified version.
     */
    public class RecentRavesSearchResponseListener implements Response.Listener<List<RecentRaveRecipe>>, Response.ErrorListener {

        public final PagingRequest request;
        public WeakReference<SearchFacade.RecipeSearchRequestListener> listener;

        public RecentRavesSearchResponseListener(PagingRequest request, SearchFacade.RecipeSearchRequestListener listener) {
            this.request = request;
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void onResponse(List<RecentRaveRecipe> recentRaveRecipes) {
            // A null list, which only comes without an aggregator in between, is reported as a
            // failure with the no-results message; an empty list instead completes with zero
            // recipes.
            if (recentRaveRecipes == null) {
                onErrorResponse(new VolleyError(MiteFenApplication.getINSTANCE().getString(R.string.no_results)));
            } else {
                RecipeSearchResult result = convertResultsToSearchResult(recentRaveRecipes);
                final SearchFacade.RecipeSearchRequestListener listener = getListener();
                if (listener != null) {
                    listener.onSearchCompleted(request.getTag(), result);
                    // Cleared after delivery so at most one callback reaches the caller; a caller
                    // that has already been garbage-collected gets none.
                    this.listener = null;
                }
            }

        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            SearchFacade.BaseSearchListener listener = getListener();
            if (listener != null) {
                listener.onSearchFailed(request.getTag(), VolleyUtils.getStatusCode(volleyError));
                this.listener = null;
            }
        }

        public final SearchFacade.RecipeSearchRequestListener getListener() {
            return  (listener == null) ? null : listener.get();
        }

        /**
         * Keeps each rave's recipeInfo in order and sets resultCount to the number kept, giving
         * the caller the same shape as a normal recipe search.
         */
        public final RecipeSearchResult convertResultsToSearchResult(List<RecentRaveRecipe> results) {
            ArrayList<RecipeInfo> recipes = new ArrayList<>();
            RecipeSearchResult searchResults = new RecipeSearchResult();
            for (RecentRaveRecipe recentRaveRecipe : results) {
                recipes.add(recentRaveRecipe.recipeInfo);
            }

            searchResults.results = recipes;
            searchResults.resultCount = recipes.size();
            return searchResults;
        }
    }
}
