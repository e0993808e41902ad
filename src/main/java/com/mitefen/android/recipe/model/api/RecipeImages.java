/*
 * Holds a page of recipe images with the total count, read from JSON by Gson and passed on as a
 * Parcelable.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecipeImages implements Parcelable {

    @Expose
    @SerializedName("ResultCount")
    public int totalCount;

    @Expose
    @SerializedName("Results")
    public ArrayList<Image> list;

    //region Parcelable
    public RecipeImages() {

        // Starts with an empty list so the field is not null when the JSON has no Results entry.
        list = new ArrayList<>();
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(totalCount);
        // Each image is written with its own writeToParcel, after totalCount, matching the read
        // order below.
        dest.writeTypedList(list);
    }

    public RecipeImages(Parcel in) {

        totalCount = in.readInt();
        // The Parcel path skips the no-arg constructor, so a list written as null comes back null
        // here.
        list = in.createTypedArrayList(Image.CREATOR);
    }

    public static final Creator<RecipeImages> CREATOR = new Creator<RecipeImages>() {
        @Override
        public RecipeImages createFromParcel(Parcel source) {

            return new RecipeImages(source);
        }

        @Override
        public RecipeImages[] newArray(int size) {

            return new RecipeImages[size];
        }
    };
    //endregion Parcelable
}
