/*
 * Adapts three API result types into one SearchResult by copying their count and results list, so
 * callers can handle them alike. A null input makes the factory's result null.
 */
package com.mitefen.android.utilities;

import com.mitefen.android.api.models.FavoritesResult;
import com.mitefen.android.api.models.RecipeSearchResult;
import com.mitefen.android.api.models.SearchResult;
import com.mitefen.android.api.models.TrySoonResult;

public class ResultFactory {

	public SearchResult result = new SearchResult();

	public ResultFactory(TrySoonResult trySoon) {
		if (trySoon != null) {
			result.ResultCount = trySoon.ResultCount;
			// Assigns the same list reference, so later changes to the source list show in the
			// result.
			result.Results = trySoon.Results;
		}
		else{
			// Replaces the prebuilt empty SearchResult, so getResultFactory returns null for a
			// null source.
			result = null;
		}
		
	}

	public ResultFactory(RecipeSearchResult recipeSearch) {
		if (recipeSearch != null) {
			result.ResultCount = recipeSearch.ResultCount;
			result.Results = recipeSearch.Results;
		}
		else{
			result = null;
		}
	}
	
	public ResultFactory(FavoritesResult favourites) {
		if (favourites != null) {
			result.ResultCount = favourites.ResultCount;
			result.Results = favourites.Results;
		}
		else{
			result = null;
		}
		
	}
	
	public SearchResult getResultFactory(){
		return result;
	}

}
