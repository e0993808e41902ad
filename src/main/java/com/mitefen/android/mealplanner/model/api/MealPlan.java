/*
 * Holds a meal plan as Gson fills it from JSON: recipe entries, note entries and the recipe
 * details those entries point to, plus an optional start and end date that carry no JSON mapping.
 * toList joins each recipe entry to its detail by id and merges it with the notes into one sorted
 * list. The whole plan can also move through an Android Parcel, with the item lists read back
 * through the subclass creators.
 */
package com.mitefen.android.mealplanner.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;

import org.joda.time.LocalDate;

public class MealPlan implements Parcelable
{

	@Expose
	@SerializedName("Recipes")
	public ArrayList<MealPlanRecipeItem> recipeItems = new ArrayList<>();

	@Expose
	@SerializedName("Notes")
	public ArrayList<MealPlanNoteItem> notes = new ArrayList<>();

	@Expose
	@SerializedName("RecipeObjects")
	private ArrayList<RecipeDetail> associatedRecipes = new ArrayList<>();

	public LocalDate startDate;
	public LocalDate endDate;

	public MealPlan()
	{

	}

	/**
	 * Sets the recipe field on each recipe entry as a side effect; an entry with no matching
	 * detail is left out of the result, and the merged list ends up ordered by
	 * MealPlanItem.compareTo.
	 */
	public ArrayList<MealPlanItem> toList()
	{
		ArrayList<MealPlanItem> list = new ArrayList<>();

		if (recipeItems != null && !recipeItems.isEmpty())
		{
			for (MealPlanRecipeItem item : recipeItems)
			{
				item.recipe = findMatchingRecipe(associatedRecipes, item.recipeId);
				if (item.recipe == null) continue;

				list.add(item);
			}
		}

		if (notes != null && !notes.isEmpty())
		{
			list.addAll(notes);
		}

		Collections.sort(list);

		return list;
	}

	/**
	 * Linear scan that returns the first detail whose id equals the given id, or null when none
	 * does.
	 */
	public static RecipeDetail findMatchingRecipe(ArrayList<RecipeDetail> recipeDetails, int id)
	{
		for (RecipeDetail detail : recipeDetails)
		{
			if (detail.id == id) return detail;
		}

		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeTypedList(recipeItems);
		dest.writeTypedList(notes);
		dest.writeTypedList(associatedRecipes);

		// A null date is stored as -1 and turned back into null on read; a non-null date is stored
		// as the millisecond time of its start of day in the default zone.
		dest.writeLong(startDate != null ? startDate.toDate().getTime() : -1);
		dest.writeLong(endDate != null ? endDate.toDate().getTime() : -1);
	}

	private MealPlan(Parcel in)
	{
		// Read order must match writeToParcel. The subclass creators used here skip the type
		// marker each item writes ahead of its fields.
		recipeItems = in.createTypedArrayList(MealPlanRecipeItem.CREATOR);
		notes = in.createTypedArrayList(MealPlanNoteItem.CREATOR);
		associatedRecipes = in.createTypedArrayList(RecipeDetail.CREATOR);

		long start = in.readLong();
		startDate = start != -1 ? new LocalDate(start) : null;

		long end = in.readLong();
		endDate = end != -1 ? new LocalDate(end) : null;
	}

	public static final Creator<MealPlan> CREATOR = new Creator<MealPlan>()
	{
		@Override
		public MealPlan createFromParcel(Parcel in)
		{
			return new MealPlan(in);
		}

		@Override
		public MealPlan[] newArray(int size)
		{
			return new MealPlan[size];
		}
	};
}
