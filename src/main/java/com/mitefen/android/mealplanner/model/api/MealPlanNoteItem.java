/*
 * A free-text entry on the meal plan, parceled with type marker 101 so MealPlanItem.CREATOR can
 * rebuild it as a note.
 */
package com.mitefen.android.mealplanner.model.api;

import android.os.Parcel;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class  MealPlanNoteItem extends MealPlanItem
{
	@Expose
	@SerializedName("Text")
	public String text;

	public static final int NOTE_TYPE = 101;

	public int getType()
	{
		return NOTE_TYPE;
	}

	/**
	 * New notes start with meal type 5, which passes the base meal-type check.
	 */
	public MealPlanNoteItem(String text)
	{
		this.text = text;
		mealType = 5;
	}

	/**
	 * Base date and meal-type errors are reported first; only after they pass is an empty text
	 * reported.
	 */
	@Override
	public String getValidationError()
	{
		String error = super.getValidationError();
		if (error != null) return error;

		if (TextUtils.isEmpty(text)) return MiteFenApplication.getINSTANCE().getString(R.string.meal_planner_operation_error_no_object);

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
		// The marker goes first so the base CREATOR can read it and pick this subclass before the
		// shared fields.
		dest.writeInt(getType());
		super.writeToParcel(dest, flags);
		dest.writeString(text);
	}

	public MealPlanNoteItem(Parcel in)
	{
		super(in);
		text = in.readString();
	}

	public static final Creator<MealPlanNoteItem> CREATOR = new Creator<MealPlanNoteItem>()
	{
		@Override
		public MealPlanNoteItem createFromParcel(Parcel in)
		{
			in.readInt(); // Skip the type marker written ahead of the item.
			return new MealPlanNoteItem(in);
		}

		@Override
		public MealPlanNoteItem[] newArray(int size)
		{
			return new MealPlanNoteItem[size];
		}
	};
}
