/*
 * A meal-plan entry that schedules a recipe with a serving count, linked by recipeId to a
 * RecipeDetail that MealPlan.toList fills into recipe. It is parceled with type marker 100 ahead
 * of the base fields, followed by the recipe detail, the id and the servings.
 */
package com.mitefen.android.mealplanner.model.api;

import android.os.Parcel;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class  MealPlanRecipeItem extends MealPlanItem
{
	/**
	 * Not mapped to JSON; set from the plan's recipe list or passed to the constructor.
	 */
	public RecipeDetail recipe;

	@Expose
	@SerializedName("RecipeID")
	public int recipeId;

	@Expose
	@SerializedName("Servings")
	public double servings;

	public static final int RECIPE_TYPE = 100;

	public int getType()
	{
		return RECIPE_TYPE;
	}

	/**
	 * Copies the recipe's id into recipeId so the JSON carries the link, so the recipe must not be
	 * null. Meal type starts at 5.
	 */
	public MealPlanRecipeItem(RecipeDetail recipe, double servings)
	{
		this.recipe = recipe;
		this.recipeId = recipe.id;
		this.servings = servings;
		this.mealType = 5;
	}

	public MealPlanRecipeItem()
	{
	}

	@Override
	public String getValidationError()
	{
		String error = super.getValidationError();
		if (!TextUtils.isEmpty(error)) return error;

		// A recipe item is valid only when its detail is attached, not just its id.
		if (recipe == null) return MiteFenApplication.getINSTANCE().getString(R.string.meal_planner_operation_error_no_object);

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
		dest.writeInt(getType());
		super.writeToParcel(dest, flags);
		dest.writeParcelable(recipe, 0);
		dest.writeInt(recipeId);
		dest.writeDouble(servings);
	}

	public MealPlanRecipeItem(Parcel in)
	{
		super(in);
		recipe = in.readParcelable(RecipeDetail.class.getClassLoader());
		recipeId = in.readInt();
		servings = in.readDouble();
	}

	public static final Creator<MealPlanRecipeItem> CREATOR = new Creator<MealPlanRecipeItem>()
	{
		@Override
		public MealPlanRecipeItem createFromParcel(Parcel in)
		{
			in.readInt(); // Skip the type marker written ahead of the item.
			return new MealPlanRecipeItem(in);
		}

		@Override
		public MealPlanRecipeItem[] newArray(int size)
		{
			return new MealPlanRecipeItem[size];
		}
	};
}
