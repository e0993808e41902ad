/*
 * Plain data holder grouping grocery items, the recipes they came from and a last-modified
 * timestamp.
 */
package com.mitefen.android.api.models.grocery;

import com.mitefen.android.api.models.Recipe;

import java.util.Date;
import java.util.List;

public class GroceryList {
	public List<Item> Items;
	public List<Recipe> Recipes;
	public Date LastModified;
}
