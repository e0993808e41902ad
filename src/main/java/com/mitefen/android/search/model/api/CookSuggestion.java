/*
 * Holds one suggested group of cooks decoded from JSON: a name under the Name key and a list of
 * user snapshots under the Users key. It travels between Android components as a Parcelable,
 * writing and reading the two fields in the same order.
 */
package com.mitefen.android.search.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.social.UserSnapshot;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CookSuggestion implements Parcelable {

    /**
     * Parcelable implementation *
     */

    public static final Creator<CookSuggestion> CREATOR = new Creator<CookSuggestion>() {

        @Override
        public CookSuggestion createFromParcel(Parcel source) {
            return new CookSuggestion(source);
        }

        @Override
        public CookSuggestion[] newArray(int size) {
            return new CookSuggestion[size];
        }
    };
    @SerializedName("Name")
    @Expose
    public String name;
    @SerializedName("Users")
    @Expose
    public ArrayList<UserSnapshot> items;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeTypedList(this.items);
    }

    public CookSuggestion() {
    }

    private CookSuggestion(Parcel in) {
        this.name = in.readString();
        // Because the list goes through the typed-list calls, a list that was null when written is
        // read back as null rather than as an empty list.
        this.items = in.createTypedArrayList(UserSnapshot.CREATOR);
    }
}
