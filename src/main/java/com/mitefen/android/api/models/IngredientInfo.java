/*
 * Pairs an ingredient name with a department name, both stored as strings.
 */
package com.mitefen.android.api.models;

public class IngredientInfo {
	public String Name;
	public String Department;
}
