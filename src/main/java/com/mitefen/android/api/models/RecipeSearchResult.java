/*
 * A page of recipes with its result count.
 */
package com.mitefen.android.api.models;

import java.util.List;

public class RecipeSearchResult {
	public int ResultCount;
	public List<Recipe> Results;
}
