/*
 * Read-only description of a recipe group: drawable resource id, title and an optional color.
 */
package com.mitefen.android.objects;

public class RecipeGroup
{
    private int color ;
    private int imageResourceID ;
    private String title ;

	/**
	 * Color is not set by this constructor, so getColor returns 0.
	 */
	public RecipeGroup(int drawableId, String title) {
		super() ;
		imageResourceID = drawableId ;
		this.title = title ;
	}

	public RecipeGroup(int drawableId, String title, int c) {
		super() ;
		imageResourceID = drawableId ;
		this.title = title ;
		this.color = c ;
	}

	public int getColor() {
		return color ;
	}
	public int getImageResourceID() {
		return imageResourceID ;
	}
	public String getTitle() {
		return title ;
	}
}
