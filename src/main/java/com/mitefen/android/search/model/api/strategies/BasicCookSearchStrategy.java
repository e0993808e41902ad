package com.mitefen.android.search.model.api.strategies;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.Aggregator;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.logging.ServerLog;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BasicCookSearchStrategy {

    public String searchApiUrl = "users";

    public final Type listType = new TypeToken<ArrayList<UserSnapshot>>() { }.getType();


    /***
     * Initialize a new request strategy for cook searches.
     *
     * @param searchApiUrl the URL for the API endpoint.
     */
    public BasicCookSearchStrategy(String searchApiUrl) {
        // This is the only constructor, so the "users" default is always replaced by the given
        // URL.
        this.searchApiUrl = searchApiUrl;
    }

    /**
     * Blocks the calling thread for up to 30 seconds. The listener is held strongly and called on
     * that same thread.
     */
    public void performSearchSynchronously(PagingRequest request, final SearchFacade.CookSearchRequestListener listener) {
        RequestFuture<ArrayList<UserSnapshot>> future = RequestFuture.newFuture();
        GsonRequest<ArrayList<UserSnapshot>> searchRequest = new GsonRequest<>(new RequestParameters.Builder<ArrayList<UserSnapshot>>(Request.Method.GET, searchApiUrl, listType, future, future)
            .addUrlParameters(request.getParameters())
            .buildMiteFenAuthenticated());

        MiteFenApplication.addToRequestQueue(searchRequest, request.getTag());
        try {
            ArrayList<UserSnapshot> result = future.get(30L, TimeUnit.SECONDS);
            listener.onSearchCompleted(request.getTag(), result);
        } catch (Exception e) {
            // Every exception, including a timeout or interrupt, is logged and reported as a
            // failure. The status code comes from VolleyUtils.
            ServerLog.logNetworkError(searchRequest, e);
            listener.onSearchFailed(request.getTag(), VolleyUtils.getStatusCode(e));
        }
    }

    /**
     * Performs a cook search using the richer/more complicated PagingRequest.
     *
     * @param searchRequest the parameter package for searching for cooks
     */
    public void performSearch(final PagingRequest searchRequest, final SearchFacade.CookSearchRequestListener listener) {
        final CookResponseListener internalListener = new CookResponseListener(searchRequest, listener);

        performSearch(searchRequest, internalListener, internalListener);
    }

    /**
     * Performs a cook search using the richer/more complicated PagingRequest.
     *
     * @param searchRequest the parameter package for searching for cooks
     * @param listener      the callback to receive results
     * @param errorListener the callback to receive error information
     */
    public final void performSearch(final PagingRequest searchRequest,
                                    Response.Listener<ArrayList<UserSnapshot>> listener,
                                    Response.ErrorListener errorListener) {
        // When all results are wanted, paging restarts from the first page. The aggregator then
        // takes the place of the caller's listeners, so they are only called once collection ends.
        if (searchRequest.retrieveAllResults()) {
            searchRequest.resetPage();
            CookSearchResultAggregator aggregator = new CookSearchResultAggregator(new Aggregator.LoadMoreListener<CookSearchResultAggregator>() {
                @Override
                public void loadMoreResults(CookSearchResultAggregator aggregator, int nextPageNumber, int numResultsWanted) {
                    searchRequest.setPageNumber(nextPageNumber);
                    GsonRequest<ArrayList<UserSnapshot>> nextRequest = new GsonRequest<>(new RequestParameters.Builder<ArrayList<UserSnapshot>>(Request.Method.GET, searchApiUrl, listType, aggregator, aggregator)
                        .addUrlParameters(searchRequest.getParameters())
                        .buildMiteFenAuthenticated());
                    MiteFenApplication.addToRequestQueue(nextRequest);
                }
            }, listener, errorListener, searchRequest.getResultsPerPage());
            listener = aggregator;
            errorListener = aggregator;
        }

        GsonRequest<ArrayList<UserSnapshot>> request = new GsonRequest<>(new RequestParameters.Builder<ArrayList<UserSnapshot>>(Request.Method.GET, searchApiUrl, listType, listener, errorListener)
            .addUrlParameters(searchRequest.getParameters())
            .buildMiteFenAuthenticated());

        MiteFenApplication.addToRequestQueue(request);
    }

    /**
     * Aggregates cook results, requesting further pages while full pages keep arriving.
     */
    public class CookSearchResultAggregator extends Aggregator implements Response.Listener<ArrayList<UserSnapshot>> {

        public final ArrayList<UserSnapshot> cooks = new ArrayList<>();
        public final Response.Listener<ArrayList<UserSnapshot>> listener;
        public final int resultsPerPage;
        /**
         * Starts at 1 and is incremented before each follow-up request, so those requests ask for
         * pages 2, 3 and so on.
         */
        public int mCurrentPage = 1;

        public CookSearchResultAggregator(LoadMoreListener<CookSearchResultAggregator> loadMoreListener,
                                          Response.Listener<ArrayList<UserSnapshot>> listener,
                                          Response.ErrorListener errorListener,
                                          int resultsPerPage) {
            super(loadMoreListener, errorListener);
            this.listener = listener;
            this.resultsPerPage = resultsPerPage;
        }

        @Override
        public void onResponse(ArrayList<UserSnapshot> result) {
            // A null page ends paging and delivers whatever was collected so far.
            if (result == null) {
                notifyListenerOfCompletion();
                return;
            }
            cooks.addAll(result);
            // A full page means more may follow; anything shorter ends paging. For example, at 100
            // per page, 250 cooks arrive as 100, 100 and 50 in three requests. With exactly 200, a
            // third request is still sent and ends paging once it returns short.
            if (result.size() == resultsPerPage) {
                mCurrentPage++;
                loadMoreListener.loadMoreResults(this, mCurrentPage, resultsPerPage);
            } else {
                notifyListenerOfCompletion();
            }
        }

        public final void notifyListenerOfCompletion() {
            // Hands over the same list that accumulated the pages.
            listener.onResponse(cooks);
        }
    }
    /**
     * Listeners don't have access to the original request initiated by the Volley framework,
     * so we'll wrap the listener so we can simplify the Facade's data model and keep
     * listeners responding to the simplified version.
     */
    public class CookResponseListener implements Response.Listener<ArrayList<UserSnapshot>>, Response.ErrorListener {

        public final PagingRequest searchRequest;
        /**
         * Held weakly so a pending request does not keep the caller alive. If the caller has been
         * collected, the result is silently dropped.
         */
        public WeakReference<SearchFacade.CookSearchRequestListener> listener;

        public CookResponseListener(PagingRequest searchRequest, SearchFacade.CookSearchRequestListener listener) {
            this.searchRequest = searchRequest;
            this.listener = new WeakReference<>(listener);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            SearchFacade.BaseSearchListener listener = getListener();
            if (listener != null) {
                listener.onSearchFailed(searchRequest.getTag(), VolleyUtils.getStatusCode(error));
                // Cleared after the first delivery, so each wrapper reports success or failure at
                // most once.
                this.listener = null;
            }
        }

        public final SearchFacade.CookSearchRequestListener getListener() {
            return (listener == null) ? null : listener.get();
        }

        @Override
        public void onResponse(ArrayList<UserSnapshot> results) {
            SearchFacade.CookSearchRequestListener listener = getListener();
            if (listener != null) {
                listener.onSearchCompleted(searchRequest.getTag(), results);
                this.listener = null;
            }
        }
    }
}
