/*
 * Single entry point for recipe and cook searches. Each method picks a search strategy and hands
 * it the request and a listener, which receives either the completed data or a failure code. The
 * asynchronous methods return silently on a null request. Most synchronous ones report failure
 * through the listener with a null query and code 2, while recipe autocomplete returns its
 * suggestion list directly, or null. The nested listener interfaces share onSearchFailed and
 * differ in the result type of onSearchCompleted.
 */
package com.mitefen.android.search.model.api;

import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.search.model.api.requests.QueryPagingRequest;
import com.mitefen.android.search.model.api.strategies.AutoCompleteRecipeSearchStrategy;
import com.mitefen.android.search.model.api.strategies.BasicCookSearchStrategy;
import com.mitefen.android.search.model.api.strategies.BasicRecipeSearchStrategy;
import com.mitefen.android.search.model.api.strategies.SearchStrategyFactory;
import com.mitefen.android.search.model.api.strategies.SuggestedCookSearchStrategy;
import com.mitefen.android.social.UserSnapshot;

import java.util.ArrayList;

public class SearchFacade {

    /**
     * Created eagerly when the class loads, and getInstance always returns this one object.
     */
    public static final SearchFacade ourInstance = new SearchFacade();

    public static SearchFacade getInstance() {
        return ourInstance;
    }

    public void performRecipeSearch(PagingRequest pagingRequest, final RecipeSearchRequestListener requestListener) {
        if (pagingRequest == null) {
            return;
        }

        // Only the asynchronous recipe search lets the factory choose a strategy from the request
        // URL; the synchronous one below always uses the basic strategy.
        SearchStrategyFactory.createRecipeSearchStrategy(pagingRequest.getUrl()).performSearch(pagingRequest,
                requestListener);
    }

    public void performRecipeSearchSynchronously(PagingRequest query, RecipeSearchRequestListener requestListener) {
        if (query == null) {
            // The listener is called directly here, so it must be non-null even when the request
            // is null.
            requestListener.onSearchFailed(null, 2);
            return;
        }

        new BasicRecipeSearchStrategy(query.getUrl()).performSearchSynchronously(query, requestListener);
    }

    public ArrayList<String> performRecipeAutoCompleteSearchSynchronously(QueryPagingRequest query) {
        return query != null ? new AutoCompleteRecipeSearchStrategy().performSearchSynchronously(query) : null;
    }

    public void performCookAutoCompleteSearchSynchronously(QueryPagingRequest query,
                                                           CookSearchRequestListener requestListener) {
        if (query == null) {
            requestListener.onSearchFailed(null, 2);
            return;
        }

        // Cook autocomplete takes the same path as performCookSearchSynchronously; only the
        // parameter type is narrower.
        new BasicCookSearchStrategy(query.getUrl()).performSearchSynchronously(query, requestListener);
    }

    public void performCookSuggestionsSearch(PagingRequest query, CookSuggestionsListener requestListener) {
        if (query == null) {
            return;
        }

        // Unlike cook search, the suggestion strategy is built without the request URL.
        new SuggestedCookSearchStrategy().performSearch(query, requestListener);
    }

    public void performCookSearch(PagingRequest query, CookSearchRequestListener requestListener) {
        if (query == null) {
            return;
        }

        new BasicCookSearchStrategy(query.getUrl()).performSearch(query, requestListener);
    }

    public void performCookSearchSynchronously(PagingRequest query, CookSearchRequestListener requestListener) {
        if (query == null) {
            requestListener.onSearchFailed(null, 2);
            return;
        }

        new BasicCookSearchStrategy(query.getUrl()).performSearchSynchronously(query, requestListener);
    }

    /***
     * Callback interfaces
     **/

    public interface BaseSearchListener {
        void onSearchFailed(String query, int errorCode);
    }

    public interface RecipeSearchRequestListener extends BaseSearchListener {
        void onSearchCompleted(String query, RecipeSearchResult results);
    }

    public interface CookSuggestionsListener extends BaseSearchListener {
        void onSearchCompleted(String query, ArrayList<CookSuggestion> suggestions);
    }

    public interface CookSearchRequestListener extends BaseSearchListener {
        void onSearchCompleted(String query, ArrayList<UserSnapshot> results);
    }

}
