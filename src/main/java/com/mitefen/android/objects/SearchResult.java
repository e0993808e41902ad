/*
 * Container with public fields that pairs a list of recipes with a result count.
 */
package com.mitefen.android.objects;

import com.mitefen.android.api.models.Recipe;

import java.util.List;

public class SearchResult {
	////////////////////////
	// Public Data Members//
	/////////////////////
	public List<Recipe> Results ;
	public int ResultCount  ;
}
