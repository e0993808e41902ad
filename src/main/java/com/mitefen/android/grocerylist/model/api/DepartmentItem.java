/*
 * Maps an item name to its department for Gson and lets the pair travel in a Parcel.
 */
package com.mitefen.android.grocerylist.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DepartmentItem implements Parcelable {

    /**
     * Private with no getter here, so only Gson and parceling read or write it.
     */
    @Expose
    @SerializedName("item")
    private String itemName;

    @Expose @SerializedName("dept")
    public String department;

    public DepartmentItem() { }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them; changing one
        // order without the other swaps the values.
        dest.writeString(itemName);
        dest.writeString(department);
    }

    private DepartmentItem(Parcel in) {
        itemName = in.readString();
        department = in.readString();
    }

    public static final Parcelable.Creator<DepartmentItem> CREATOR = new Parcelable.Creator<DepartmentItem>() {
        public DepartmentItem createFromParcel(Parcel source) {
            return new DepartmentItem(source);
        }

        public DepartmentItem[] newArray(int size) {
            return new DepartmentItem[size];
        }
    };
}
