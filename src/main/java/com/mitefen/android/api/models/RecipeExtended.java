/*
 * A full recipe: yield, instructions, ingredients, timing, nutrition, dates, ad tags and counts,
 * on top of Recipe's summary fields.
 */
package com.mitefen.android.api.models;

import java.util.Date;
import java.util.List;

public class RecipeExtended extends Recipe {
	private static final long serialVersionUID = -7448982292336273218L;
	public double YieldNumber;
	public String YieldUnit;
	public String Description;
	public String Instructions;
	public String Collection;
	
	public List<Ingredient> Ingredients;
	/**
	 * Stored as short, so minute values range up to 32767.
	 */
	public short ActiveMinutes;
	public short TotalMinutes;
	public NutritionInfo NutritionInfo;
	public Date LastModified;
	public Date CreationDate;
	
	// Ads Tags
	public String AdTags;

	public int FavoriteCount;
	public int MedalCount;
}
