/*
 * Base for listeners that gather paged results: it keeps a callback for requesting more results by
 * page size and offset, and its onErrorResponse forwards each Volley error unchanged to the
 * wrapped error listener.
 */
package com.mitefen.android.network.utils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class Aggregator implements Response.ErrorListener {

    public interface LoadMoreListener<T> {
        public void loadMoreResults(T aggregate, int pageSize, int offset);
    }

    public final Response.ErrorListener errorListener;
    public LoadMoreListener loadMoreListener;

    public Aggregator(LoadMoreListener loadMoreListener, Response.ErrorListener errorListener) {
        this.loadMoreListener = loadMoreListener;
        this.errorListener = errorListener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        errorListener.onErrorResponse(error);
    }

}
