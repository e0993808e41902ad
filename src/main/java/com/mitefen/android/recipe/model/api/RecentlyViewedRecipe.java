/*
 * Holds a recipe together with a date, taken from JSON and passed on as a Parcelable. The date is
 * carried as epoch milliseconds, with -1 standing for null.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class RecentlyViewedRecipe implements Parcelable {

    @SerializedName("recipeInfo")
    @Expose
    public RecipeInfo recipeInfo;
    @SerializedName("date")
    @Expose
    private DateTime date;

    //region Parcelable
    public RecentlyViewedRecipe() {

    }

    public int describeContents() {

        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(this.recipeInfo, 0);
        // Goes through java.util.Date to get epoch milliseconds; a null date is written as -1.
        dest.writeLong(date != null ? date.toDate().getTime() : -1L);
    }

    private RecentlyViewedRecipe(Parcel in) {

        this.recipeInfo = in.readParcelable(RecipeInfo.class.getClassLoader());
        long tmpDate = in.readLong();
        // new DateTime(long) uses the default time zone, so the instant survives but any zone set
        // on the original does not; a real date of exactly -1 ms would come back as null.
        date = tmpDate != -1L ? new DateTime(tmpDate) : null;
    }

    public static final Parcelable.Creator<RecentlyViewedRecipe> CREATOR = new Parcelable.Creator<RecentlyViewedRecipe>() {
        public RecentlyViewedRecipe createFromParcel(Parcel source) {

            return new RecentlyViewedRecipe(source);
        }

        public RecentlyViewedRecipe[] newArray(int size) {

            return new RecentlyViewedRecipe[size];
        }
    };
    //endregion Parcelable
}
