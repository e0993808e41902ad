/*
 * Summary data for one recipe, serializable for passing between screens, with a copy constructor
 * and a share link builder. A private recipe's share link appends a code derived from the MD5 of
 * its id to the web URL.
 */
package com.mitefen.android.api.models;

import com.mitefen.android.utilities.Utils;

import java.io.Serializable;

public class Recipe implements Serializable {
	/**
	 * Fixed so that serialized recipes stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 4978556716066838802L;
	public int RecipeID;
	public int VariantOfRecipeID;
	public String Title;
	public String Cuisine;
	public String Category;
	public String Subcategory;
	public double StarRating;
	public String WebURL;
	public String ImageURL;
	public String ImageURL120;
	public String ImageURL256;
	public int ReviewCount;
	public UserInfo Poster;
	public boolean IsPrivate;
	public boolean IsBookmark;
	public int Meal;
	public String BookmarkURL;
	public boolean IsSponsored;
	
	public Recipe(){

	}

	/**
	 * Copies each field; Poster is a reference, so the copy and the source share one UserInfo.
	 */
	public Recipe(Recipe from){
		this.RecipeID = from.RecipeID;
		this.VariantOfRecipeID = from.VariantOfRecipeID;
		this.Title = from.Title;
		this.Cuisine = from.Cuisine;
		this.Category = from.Category;
		this.Subcategory = from.Subcategory;
		this.StarRating = from.StarRating;
		this.WebURL = from.WebURL;
		this.ImageURL = from.ImageURL;
		this.ImageURL120 = from.ImageURL120;
		this.ImageURL256 = from.ImageURL256;
		this.ReviewCount = from.ReviewCount;
		this.Poster = from.Poster;
		this.IsPrivate = from.IsPrivate;
		this.IsBookmark = from.IsBookmark;
		this.BookmarkURL = from.BookmarkURL;
		this.IsSponsored = from.IsSponsored;
		this.Meal = from.Meal;
	}

	/**
	 * Public recipes return WebURL unchanged. For private ones the loop steps four characters at a
	 * time and keeps two, so a 32-character digest yields eight pairs, 16 characters; the digest
	 * length has to leave two characters at each step.
	 */
	public String getShareUrl() {
		String privateUrlCoded = "";
		if(this.IsPrivate){
			String toCode = this.RecipeID + "";
			String coded = Utils.md5(toCode);
			// Private recipes use the first two hex digits of every four from the MD5 of the id
			for (int i = 0; i < coded.length(); i=i+4) {
				privateUrlCoded = privateUrlCoded + coded.substring(i, i + 2);
			}
			privateUrlCoded = this.WebURL + "/" + privateUrlCoded;
		} else {
			privateUrlCoded = this.WebURL;
		}
		return privateUrlCoded;
	}
}
