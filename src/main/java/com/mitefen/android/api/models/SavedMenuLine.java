/*
 * One line of a saved menu, placed by day, meal and order, flagged as recipe or note with
 * servings.
 */
package com.mitefen.android.api.models;

import java.io.Serializable;

public class SavedMenuLine implements Serializable {
	private static final long serialVersionUID = -3359750041603779095L;
	public String ID;
	public int Day;
	public int Meal;
	public String Note;
    public boolean IsRecipe;
    public boolean IsNote;
    public int RecipeID;
    public int Servings;
	public int LineOrder;
	public String GUID;
}
