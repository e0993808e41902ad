/*
 * Runs paged recipe searches against the endpoint given at construction, either blocking the
 * calling thread or through Volley callbacks. Each request's URL parameters, tag and, on the
 * callback path, priority come from a PagingRequest. When all results are asked for, the page is
 * reset and pages are fetched in turn: the blocking path loops in place, and the callback path
 * chains requests through RecipeSearchResultAggregator. The two-argument entry points wrap the
 * caller in SearchResponseListener, which holds it weakly and forwards at most one completion or
 * failure.
 */
package com.mitefen.android.search.model.api.strategies;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.Aggregator;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.search.model.api.RecipeSearchResult;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.PagingRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * <p>Searches for recipes via the endpoint given at construction, either asynchronously
 * through callbacks or synchronously by blocking on the request.</p>
 *
 * <p>All search requests are tagged in such a way that calling objects can
 * either connect requests and what they care about, or give them the ability
 * to cancel all pending requests.</p>
 *
 */
public class BasicRecipeSearchStrategy implements RecipeSearchStrategy {

    /**
     * This is the starting point of the complicated search requests that
     * we'll be dealing later in this class.
     */
    public String searchApiUrl;

    /***
     * Initialize a new request strategy for complex recipe searches.
     *
     * @param searchApiUrl the URL for the API endpoint.
     */
    public BasicRecipeSearchStrategy(String searchApiUrl) {
        this.searchApiUrl = searchApiUrl;
    }

    public void performSearchSynchronously(final PagingRequest search, final SearchFacade.RecipeSearchRequestListener listener) {
        // For these two endpoint names the method returns at once, without contacting the server
        // or calling the listener, so the caller gets no callback.
        if ("recipes/raves".equalsIgnoreCase(search.getUrl()) || "recipes/recentviews".equalsIgnoreCase(search.getUrl()))
            return;

        final SearchResponseListener internalListener = new SearchResponseListener(search, listener);

        performSearchSynchronously(search, internalListener, internalListener);
    }

    public final void performSearchSynchronously(final PagingRequest searchRequest, Response.Listener<RecipeSearchResult> listener, Response.ErrorListener errorListener) {
        // An all-results search restarts from the reset page; otherwise only the request's current
        // page is fetched.
        if (searchRequest.retrieveAllResults()) {
            searchRequest.resetPage();
        }

        // Stays null until a page succeeds; that first page object, with the total resultCount the
        // server put in it, becomes the accumulator that later pages are appended to.
        RecipeSearchResult allResults = null;
        for (int pageNumber = searchRequest.getPageNumber();/**/; pageNumber++) {
            searchRequest.setPageNumber(pageNumber);
            // A failed or timed-out page yields null and ends the loop; if earlier pages arrived,
            // they are still delivered as a success.
            RecipeSearchResult pageOfResults = getSearchResultsSynchronously(searchRequest);

            if (pageOfResults == null) {
                break;
            } else if (allResults == null) {
                allResults = pageOfResults;
            } else {
                allResults.results.addAll(pageOfResults.results);
            }

            // Paging stops after one page unless all results were asked for; otherwise it stops
            // once the collected count reaches resultCount or a page comes back empty. With
            // resultCount 120 and pages of 50, the pages bring 50, 100, then 120 recipes, and the
            // loop ends after the third fetch.
            if (!searchRequest.retrieveAllResults()) {
                break;
            } else if (allResults.resultCount <= allResults.results.size() || pageOfResults.results.isEmpty()) {
                break;
            }
        }

        // Only a failure on the first page reaches this path, carrying the app's generic API
        // failure message and no cause.
        if (allResults == null) {
            errorListener.onErrorResponse(
                    new VolleyError(
                            MiteFenApplication.getINSTANCE().getString(R.string.api_failed_error),
                            null));
        } else {
            listener.onResponse(allResults);
        }
    }

    /**
     * Queues one GET for the current page under the request's tag, then waits up to 30 seconds on
     * the future, which serves as both success and error listener; any exception from the wait,
     * such as an error response, a timeout or an interrupt, becomes null.
     */
    public final RecipeSearchResult getSearchResultsSynchronously(PagingRequest search) {

        RequestFuture<RecipeSearchResult> searchFuture = RequestFuture.newFuture();
        final GsonRequest<RecipeSearchResult> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.GET,
                searchApiUrl,
                RecipeSearchResult.class,
                searchFuture,
                searchFuture)
                .addUrlParameters(search.getParameters())
                .buildMiteFenAuthenticated());

        MiteFenApplication.addToRequestQueue(request, search.getTag());

        try {
            return searchFuture.get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void performSearch(final PagingRequest search, final SearchFacade.RecipeSearchRequestListener listener) {
        final SearchResponseListener internalListener = new SearchResponseListener(search, listener);

        performSearch(search, internalListener, internalListener);
    }

    public final void performSearch(final PagingRequest searchRequest, Response.Listener<RecipeSearchResult> listener, Response.ErrorListener errorListener) {
        // For an all-results search, one aggregator replaces the caller's listeners, so the first
        // request and every follow-up report to it, and the caller hears once, after the last
        // page. The same PagingRequest is updated with each new page number.
        if (searchRequest.retrieveAllResults()) {
            searchRequest.resetPage();
            RecipeSearchResultAggregator aggregator = new RecipeSearchResultAggregator(new Aggregator.LoadMoreListener<RecipeSearchResultAggregator>() {
                @Override
                public void loadMoreResults(RecipeSearchResultAggregator aggregator, int nextPageNumber, int numResultsWanted) {
                    searchRequest.setPageNumber(nextPageNumber);
                    getSearchResults(searchRequest, aggregator, aggregator);
                }
            }, listener, errorListener);
            listener = aggregator;
            errorListener = aggregator;
        }

        getSearchResults(searchRequest, listener, errorListener);
    }

    public final void getSearchResults(final PagingRequest searchRequest,
                                       Response.Listener<RecipeSearchResult> listener,
                                       Response.ErrorListener errorListener) {
        GsonRequest<RecipeSearchResult> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.GET,
                searchApiUrl,
                RecipeSearchResult.class,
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
    public class RecipeSearchResultAggregator extends Aggregator implements Response.Listener<RecipeSearchResult> {
        public final ArrayList<RecipeInfo> recipes = new ArrayList<>();
        public final Response.Listener<RecipeSearchResult> listener;
        /**
         * Advanced before each follow-up request, so the load-more callback receives page numbers
         * 2, 3 and onward.
         */
        public int mCurrentPage = 1;

        public RecipeSearchResultAggregator(LoadMoreListener<RecipeSearchResultAggregator> loadMoreListener,
                                            Response.Listener<RecipeSearchResult> listener,
                                            Response.ErrorListener errorListener) {
            super(loadMoreListener, errorListener);
            this.listener = listener;
        }

        @Override
        public void onResponse(RecipeSearchResult result) {
            // A null body or null list ends paging and reports whatever has been collected,
            // possibly nothing.
            if (result == null || result.results == null) {
                notifyListenerOfCompletion();
                return;
            }
            recipes.addAll(result.results);
            // Exactly 50 counts as a full page and requests the next; anything shorter completes.
            // With exactly 100 recipes, a third request is still sent and completes when it
            // returns empty.
            if (result.results.size() == 50) {
                mCurrentPage++;
                loadMoreListener.loadMoreResults(this, mCurrentPage, 50);
            } else {
                notifyListenerOfCompletion();
            }
        }

        public final void notifyListenerOfCompletion() {
            RecipeSearchResult aggregatedResult = new RecipeSearchResult();
            aggregatedResult.results = recipes;
            // resultCount here is the number actually collected, not the total any page reported.
            aggregatedResult.resultCount = aggregatedResult.results.size();
            listener.onResponse(aggregatedResult);
        }
    }

    /**
     * Listeners don't have access to the original request initiated by the Volley framework,
     * so we'll wrap the listener so we can simplify the Facade's data model and keep
     * listeners responding to the simplified version.
     */
    public class SearchResponseListener implements Response.Listener<RecipeSearchResult>, Response.ErrorListener {

        public final PagingRequest searchRequest;
        /**
         * Held weakly so a pending search does not keep the caller alive; once it has been
         * collected, results are dropped.
         */
        public WeakReference<SearchFacade.RecipeSearchRequestListener> listener;

        public SearchResponseListener(PagingRequest searchRequest, SearchFacade.RecipeSearchRequestListener listener) {
            this.searchRequest = searchRequest;
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SearchFacade.BaseSearchListener listener = getListener();
            if (listener != null) {
                listener.onSearchFailed(searchRequest.getTag(), VolleyUtils.getStatusCode(error));
                // Clearing the reference makes each wrapper deliver at most one completion or
                // failure; later callbacks find no listener and do nothing.
                this.listener = null;
            }
        }

        public final SearchFacade.RecipeSearchRequestListener getListener() {
            return (listener == null) ? null : listener.get();
        }

        @Override
        public void onResponse(RecipeSearchResult results) {
            SearchFacade.RecipeSearchRequestListener listener = getListener();
            if (listener != null) {
                listener.onSearchCompleted(searchRequest.getTag(), results);
                this.listener = null;
            }
        }
    }
}
