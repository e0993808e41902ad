/*
 * Contract for running a paged recipe search and reporting its outcome to a search listener.
 */
package com.mitefen.android.search.model.api.strategies;

import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.PagingRequest;

public interface RecipeSearchStrategy {

  void performSearch(PagingRequest request, SearchFacade.RecipeSearchRequestListener listener);

}
