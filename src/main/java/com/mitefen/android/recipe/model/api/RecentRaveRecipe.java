/*
 * Pairs a recipe summary with its review, read from JSON by Gson and passed on as a Parcelable
 * that nests both objects.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RecentRaveRecipe implements Parcelable {

    @Expose
    @SerializedName("RecipeInfo")
    public RecipeInfo recipeInfo;

    @Expose
    @SerializedName("Review")
    private RecipeReview review;

    //region Parcelable
    public RecentRaveRecipe() {

    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(this.recipeInfo, 0);
        // A null recipeInfo or review is written as a null marker, and readParcelable returns null
        // for it.
        dest.writeParcelable(this.review, 0);
    }

    private RecentRaveRecipe(Parcel in) {

        this.recipeInfo = in.readParcelable(RecipeInfo.class.getClassLoader());
        // Each nested object is read with its own class's loader, in the order written.
        this.review = in.readParcelable(RecipeReview.class.getClassLoader());
    }

    public static final Parcelable.Creator<RecentRaveRecipe> CREATOR = new Parcelable.Creator<RecentRaveRecipe>() {
        public RecentRaveRecipe createFromParcel(Parcel source) {

            return new RecentRaveRecipe(source);
        }

        public RecentRaveRecipe[] newArray(int size) {

            return new RecentRaveRecipe[size];
        }
    };
    //endregion Parcelable
}
