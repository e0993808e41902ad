/*
 * A saved multi-day menu: header data, its poster, the menu lines and the referenced Recipe
 * objects. SavedMenuLine, Recipe and UserInfo all implement Serializable, so the whole menu can be
 * serialized with them.
 */
package com.mitefen.android.api.models;

import java.io.Serializable;
import java.util.List;

public class SavedMenu implements Serializable {
	private static final long serialVersionUID = 1641229591411806423L;
	public boolean isMyMenu;
	public int ID;
	public boolean IsPrivate;
	public String Title;
	public String Description;
	public String DateCreated;
	public double TasteRating;
	public int Days;
	public int Meals;
	public String PrimaryImage;
	public String WebURL;
	public boolean MenuImageAwaitsConstruction;
	public String MenuImageURL;
	public int SubmittedByUserID;
	public UserInfo Poster;
    public String AllCategoriesText;
	public List<SavedMenuLine> MenuLines;
	public List<Recipe> RecipeObjects;
}
