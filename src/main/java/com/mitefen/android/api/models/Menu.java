/*
 * A menu's ID, title, description, poster, rating, privacy flag, image URLs, categories text and
 * its meal and day counts.
 */
package com.mitefen.android.api.models;

import java.util.List;

public class Menu {
	public int ID;
	public String Title;
	public String Description;
	public User Poster;
	public double TasteRating;
	public boolean IsPrivate;
	public String PrimaryImage;
	public String AllCategoriesText;
	public String MenuImageURL;
	public String WebURL;
	public List<String> RecipeImageURLs;
	public int Meals;
	public int Days;
}
