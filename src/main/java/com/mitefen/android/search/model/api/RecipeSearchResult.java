/*
 * Holds one page of recipe search results decoded from JSON: the reported total under ResultCount
 * and the recipes under Results. Both fields are parceled in a matching write and read order.
 */
package com.mitefen.android.search.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RecipeSearchResult implements Parcelable {

    /**
     * Parcelable implementation *
     */

    public static final Creator<RecipeSearchResult> CREATOR = new Creator<RecipeSearchResult>() {

        @Override
        public RecipeSearchResult createFromParcel(Parcel source) {
            return new RecipeSearchResult(source);
        }

        @Override
        public RecipeSearchResult[] newArray(int size) {
            return new RecipeSearchResult[size];
        }
    };
    /**
     * Stored separately from results; nothing here keeps it equal to the size of the list.
     */
    @SerializedName("ResultCount")
    @Expose
    public int resultCount;
    @SerializedName("Results")
    @Expose
    public ArrayList<RecipeInfo> results;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCount);
        dest.writeTypedList(this.results);
    }

    public RecipeSearchResult() {
    }

    public RecipeSearchResult(Parcel in) {
        this.resultCount = in.readInt();
        // A results list that was null when written comes back null.
        this.results = in.createTypedArrayList(RecipeInfo.CREATOR);
    }

}
