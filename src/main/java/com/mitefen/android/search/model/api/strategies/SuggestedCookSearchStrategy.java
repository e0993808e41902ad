/*
 * Fetches suggested cooks to follow from a fixed endpoint through Volley. The two-argument
 * performSearch wraps the caller's CookSuggestionsListener in a CookSuggestionsResponseListener
 * and passes it, as both success and error listener, to the three-argument form. That form builds
 * an authenticated GET and queues it under the request's tag. If all results are wanted, a
 * CookSuggestionsResultAggregator sits in between and rewrites the shared PagingRequest's page
 * number for each further page. It stops at a page of fewer than 50 entries or a null one, then
 * passes the merged list to the response listener, which reports once to the caller.
 */
package com.mitefen.android.search.model.api.strategies;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.Aggregator;
import com.mitefen.android.network.utils.Aggregator.LoadMoreListener;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.search.model.api.CookSuggestion;
import com.mitefen.android.search.model.api.SearchFacade.BaseSearchListener;
import com.mitefen.android.search.model.api.SearchFacade.CookSuggestionsListener;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SuggestedCookSearchStrategy {

  /**
   * Built once per strategy; the anonymous TypeToken keeps the ArrayList<CookSuggestion> generic
   * type for Gson.
   */
  public final Type listType = new TypeToken<ArrayList<CookSuggestion>>() {}.getType();

  public void performSearch(PagingRequest request, CookSuggestionsListener listener) {
    CookSuggestionsResponseListener responseListener = new CookSuggestionsResponseListener(request, listener);
    performSearch(request, responseListener, responseListener);
  }

  public final void performSearch(final PagingRequest searchRequest, Listener<ArrayList<CookSuggestion>> listener,
                                  ErrorListener errorListener) {
    // Retrieve all results, and collect them via an aggregator
    if (searchRequest.retrieveAllResults() && !(listener instanceof CookSuggestionsResultAggregator)) {
      searchRequest.resetPage();
      CookSuggestionsResultAggregator aggregator = new CookSuggestionsResultAggregator(new LoadMoreListener<CookSuggestionsResultAggregator>() {
        @Override
        public void loadMoreResults(CookSuggestionsResultAggregator aggregator, int page, int recipes_per_page) {
          // Mutates the shared request so the next call's URL parameters carry the new page.
          searchRequest.setPageNumber(page);
          performSearch(searchRequest, aggregator, aggregator);
        }
      }, listener, errorListener);
      listener = aggregator;
      errorListener = aggregator;
    }

    GsonRequest<ArrayList<CookSuggestion>> gsonRequest = new GsonRequest<>(
        new RequestParameters.Builder<ArrayList<CookSuggestion>>(Request.Method.GET, "user/follows/suggested",
                                                                  listType, listener, errorListener)
                                                                  .addUrlParameters(searchRequest.getParameters())
                                                                  .buildMiteFenAuthenticated());
    MiteFenApplication.addToRequestQueue(gsonRequest, searchRequest.getTag());
  }

  public class CookSuggestionsResultAggregator extends Aggregator
    implements Listener<ArrayList<CookSuggestion>> {

    public final ArrayList<CookSuggestion> cooks = new ArrayList<>();
    public final Response.Listener<ArrayList<CookSuggestion>> listener;
    public int mCurrentPage = 1;

    public CookSuggestionsResultAggregator(LoadMoreListener<CookSuggestionsResultAggregator> aggregatorLoadMoreListener,
                                           Listener<ArrayList<CookSuggestion>> listener, ErrorListener errorListener) {
      super(aggregatorLoadMoreListener, errorListener);

      this.listener = listener;
    }

    @Override
    public void onResponse(ArrayList<CookSuggestion> cookSuggestions) {
      // A null page ends the loop with whatever was gathered, so the caller still receives a list,
      // possibly empty.
      if (cookSuggestions == null) {
        notifyListenerOfCompletion();
      } else {
        this.cooks.addAll(cookSuggestions);
        // Exactly 50 means another page may exist: 75 cooks arrive as 50 then 25, so two requests
        // are made and completion follows the second.
        if (cookSuggestions.size() == 50) {
          loadMoreListener.loadMoreResults(this, ++mCurrentPage, 50);
        } else {
          notifyListenerOfCompletion();
        }
      }
    }

    public final void notifyListenerOfCompletion() {
      listener.onResponse(this.cooks);
    }
  }

  public class CookSuggestionsResponseListener implements Listener<ArrayList<CookSuggestion>>, ErrorListener {

    public final PagingRequest searchRequest;
    /**
     * Weak so the request does not keep the caller alive; nulled after one delivery so any later
     * callback is dropped.
     */
    public WeakReference<CookSuggestionsListener> listener;

    public CookSuggestionsResponseListener(PagingRequest request, CookSuggestionsListener listener) {
      searchRequest = request;
      this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
      BaseSearchListener listener = getListener();
      if (listener != null) {
        int status = VolleyUtils.getStatusCode(error);
        listener.onSearchFailed(searchRequest.getTag(), status);
        this.listener = null;
      }
    }

    public final CookSuggestionsListener getListener() {
      CookSuggestionsListener l = null;
      if (listener != null) {
        l = listener.get();
      }
      return l;
    }

    @Override
    public void onResponse(ArrayList<CookSuggestion> response) {
      CookSuggestionsListener listener = getListener();
      if (listener != null) {
        // Unlike the recipe path, the list is passed on unchanged, and a null response is
        // forwarded as is.
        listener.onSearchCompleted(searchRequest.getTag(), response);
        this.listener = null;
      }
    }
  }

}
