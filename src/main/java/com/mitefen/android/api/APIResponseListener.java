package com.mitefen.android.api;

import com.mitefen.android.api.models.SearchResult;

/**
 * Told when a paged list call (favourites, try soon) has finished: the whole list, or null when
 * nothing came back.
 */
public interface APIResponseListener {
	void onCallComplete(SearchResult searchResults);
}
