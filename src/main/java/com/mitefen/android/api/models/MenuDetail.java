/*
 * Holds the list of recipes placed at one day and meal slot.
 */
package com.mitefen.android.api.models;

import java.util.ArrayList;

public class MenuDetail {
	public int day;
	public int meal;
	public ArrayList<Recipe> recipeList;
}
