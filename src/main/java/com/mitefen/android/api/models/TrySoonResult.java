/*
 * A page of try-soon recipes with its result count.
 */
package com.mitefen.android.api.models;

import java.util.List;

public class TrySoonResult {
	public int ResultCount;
	public List<Recipe> Results;
}
