/*
 * A page of recipe search results with its result count.
 */
package com.mitefen.android.api.models;

import java.util.List;

public class SearchResult {
	public int ResultCount;
	public List<Recipe> Results;
}
