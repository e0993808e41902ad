/*
 * Holds a grocery list's items, recipes and last-modified time as mapped by Gson, and moves it
 * through a Parcel field by field in a fixed order.
 */
package com.mitefen.android.grocerylist.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class GroceryList implements Parcelable {

    @Expose
    @SerializedName("Items")
    public ArrayList<GroceryListItem> items;

    @Expose
    @SerializedName("Recipes")
    public ArrayList<RecipeInfo> recipes;

    @Expose
    @SerializedName("LastModified")
    public DateTime lastModified;

    public GroceryList() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(items);
        dest.writeTypedList(recipes);
        // -1 stands for a missing time; only the instant is written, so reading rebuilds it in the
        // default time zone.
        dest.writeLong(lastModified != null ? lastModified.toDate().getTime() : -1);
    }

    public GroceryList(Parcel in) {
        // Reads in the same order as writeToParcel.
        items = in.createTypedArrayList(GroceryListItem.CREATOR);
        recipes = in.createTypedArrayList(RecipeInfo.CREATOR);
        long dateInMillis = in.readLong();
        lastModified = dateInMillis != -1 ? new DateTime(dateInMillis) : null;
    }

    public static final Creator<GroceryList> CREATOR = new Parcelable.Creator<GroceryList>() {
        public GroceryList createFromParcel(Parcel source) {
            return new GroceryList(source);
        }

        public GroceryList[] newArray(int size) {
            return new GroceryList[size];
        }
    };
}
