/*
 * Base for dated meal-plan entries that Gson fills from JSON and that move between components as
 * Parcels. Items sort by date, then meal type, then line order, which is how MealPlan.toList
 * orders its merged list. The date is kept both as the JSON string and as a cached LocalDate,
 * parsed lazily by getDate and kept in step by setDate. Parceling writes the base fields after a
 * subclass type marker, and the base CREATOR reads that marker to build the right subclass.
 */
package com.mitefen.android.mealplanner.model.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.util.DateUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public abstract class  MealPlanItem implements Parcelable, Comparable<MealPlanItem>, Cloneable
{

	@Expose
	@SerializedName("ID")
	public long id;

	@Expose
	@SerializedName("GUID")
	public String guid;

	@Expose
	@SerializedName("CreationDate")
	public DateTime creationDate;

	@Expose
	@SerializedName("LastModified")
	public DateTime lastModified;

	/**
	 * Raw JSON form of the date; getDate parses it into date on first use.
	 */
	@Expose
	@SerializedName("Date")
	private String dateString;

	public LocalDate date;

	@Expose
	@SerializedName("Meal")
	public int mealType;

	@Expose
	@SerializedName("LocalStatus")
	public String localStatus;

	@Expose
	@SerializedName("LineOrder")
	private int lineOrder;

	/**
	 * Example: two items on the same day with meal types 1 and 3 compare as -1, so type 1 sorts
	 * first; when date and meal type are equal, lineOrder decides, and 0 means all three match.
	 */
	@Override
	public int compareTo(MealPlanItem another)
	{
		if (getDate().isBefore(another.getDate()))
		{
			return -1;
		}
		else if (getDate().isAfter(another.getDate()))
		{
			return 1;
		}
		else
		{
			if (mealType > another.mealType)
			{
				return 1;
			}
			else if (mealType < another.mealType)
			{
				return -1;
			}
			else
			{
				if (lineOrder > another.lineOrder)
				{
					return 1;
				}
				else if (lineOrder < another.lineOrder) return -1;
				return 0;
			}
		}
	}

	/**
	 * Parses dateString only while the cached date is null, so once date is set the string is not
	 * read again unless date is cleared.
	 */
	public LocalDate getDate()
	{
		if (this.date == null)
		{
			this.date = DateUtils.getLocalDate(dateString);
		}

		return date;
	}

	/**
	 * Updates both forms together so the JSON string sent back matches the cached date.
	 */
	public void setDate(LocalDate date)
	{
		this.date = date;
		this.dateString = DateUtils.getMealPlanDateString(date);
	}

	/**
	 * Meal types 1, 3 and 5 get their own colours; any other value falls to the dark blue
	 * resource.
	 */
	public int getMealColorIndicator(Context context)
	{
		switch (mealType)
		{
			case 1:
				return ContextCompat.getColor(context, R.color.meal_plan_blue);
			case 3:
				return ContextCompat.getColor(context, R.color.meal_plan_yellow);
			case 5:
				return ContextCompat.getColor(context, R.color.meal_plan_red);
			default:
				return ContextCompat.getColor(context, R.color.meal_plan_dark_blue);
		}
	}

	/**
	 * True when the validation, possibly overridden by a subclass, returns null or an empty
	 * string.
	 */
	public final boolean isValid()
	{
		return TextUtils.isEmpty(getValidationError());
	}

	public String getValidationError()
	{
		// Checks the cached date field, parsing dateString through getDate() when only the string is set.
		if (date == null && (TextUtils.isEmpty(dateString) || getDate() == null)) return MiteFenApplication.getINSTANCE().getString(R.string.meal_planner_operation_error_no_date);
		// Meal types outside 1..7 are not valid
		if (mealType == 0 || mealType > 7)
			return MiteFenApplication.getINSTANCE().getString(R.string.meal_planner_operation_error_no_meal_type);

		return null;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Null DateTime and LocalDate values are written as -1 and restored as null by the Parcel
	 * constructor; the field order here is the order that constructor reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeLong(id);
		dest.writeString(guid);

		dest.writeLong(creationDate != null ? creationDate.toDate().getTime() : -1);
		dest.writeLong(lastModified != null ? lastModified.toDate().getTime() : -1);
		dest.writeString(dateString);
		dest.writeLong(date != null ? date.toDate().getTime() : -1);
		dest.writeInt(mealType);
		dest.writeString(localStatus);
		dest.writeInt(lineOrder);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public MealPlanItem(Parcel in)
	{
		id = in.readLong();
		guid = in.readString();
		long creation = in.readLong();
		creationDate = creation != -1 ? new DateTime(creation) : null;

		long lastMod = in.readLong();
		lastModified = lastMod != -1 ? new DateTime(lastMod) : null;

		dateString = in.readString();
		long dat = in.readLong();
		date = dat != -1 ? new LocalDate(dat) : null;
		mealType = in.readInt();
		localStatus = in.readString();
		lineOrder = in.readInt();
	}

	public MealPlanItem()
	{

	}

	/**
	 * Reads the type marker that each subclass writes before calling this class's writeToParcel,
	 * then builds that subclass; an unknown marker yields null.
	 */
	public static final Creator<MealPlanItem> CREATOR = new Creator<MealPlanItem>()
	{

		@Override
		public MealPlanItem createFromParcel(Parcel in)
		{
			int type = in.readInt();

			switch (type)
			{
				case MealPlanRecipeItem.RECIPE_TYPE:
					return new MealPlanRecipeItem(in);

				case MealPlanNoteItem.NOTE_TYPE:
					return new MealPlanNoteItem(in);

				default:
					return null;
			}
		}

		@Override
		public MealPlanItem[] newArray(int size)
		{
			return new MealPlanItem[size];
		}
	};
}
