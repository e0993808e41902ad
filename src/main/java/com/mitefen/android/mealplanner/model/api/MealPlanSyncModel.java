/*
 * Immutable bundle of a meal plan with start and end date strings, serialized by Gson under the
 * keys plan, startDate and endDate and also passable as a Parcel. The dates are kept as strings,
 * apart from MealPlan's own LocalDate fields.
 */
package com.mitefen.android.mealplanner.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MealPlanSyncModel implements Parcelable
{
	@Expose
	@SerializedName("plan")
	private final MealPlan mealPlan;

	@Expose
	@SerializedName("startDate")
	private final String startDate;

	@Expose
	@SerializedName("endDate")
	private final String endDate;

	public MealPlanSyncModel(MealPlan mealPlan, String startDate, String endDate)
	{
		this.mealPlan = mealPlan;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The private Parcel constructor reads the plan and then the two strings in this same
		// order.
		dest.writeParcelable(this.mealPlan, 0);
		dest.writeString(this.startDate);
		dest.writeString(this.endDate);
	}

	private MealPlanSyncModel(Parcel in)
	{
		// A null plan written by writeParcelable comes back as null here.
		this.mealPlan = in.readParcelable(MealPlan.class.getClassLoader());
		this.startDate = in.readString();
		this.endDate = in.readString();
	}

	public static final Parcelable.Creator<MealPlanSyncModel> CREATOR = new Parcelable.Creator<MealPlanSyncModel>()
	{
		@Override
		public MealPlanSyncModel createFromParcel(Parcel source)
		{
			return new MealPlanSyncModel(source);
		}

		@Override
		public MealPlanSyncModel[] newArray(int size)
		{
			return new MealPlanSyncModel[size];
		}
	};
}
