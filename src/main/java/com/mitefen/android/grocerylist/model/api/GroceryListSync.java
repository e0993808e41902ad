/*
 * Pairs a grocery list with a "since" timestamp, under the JSON keys "list" and "since", and
 * carries both through a Parcel.
 */
package com.mitefen.android.grocerylist.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Wrapper holding a grocery list and a "since" timestamp.
 */

public class GroceryListSync implements Parcelable {

    @Expose
    @SerializedName( value = "list" )
    public GroceryList list;

    @Expose
    @SerializedName("since")
    private DateTime since;

    public static final Parcelable.Creator<GroceryListSync> CREATOR =
        new Parcelable.Creator<GroceryListSync>() {
            @Override
            public GroceryListSync createFromParcel(Parcel in) {
                return new GroceryListSync(in);
            }

            @Override
            public GroceryListSync[] newArray(int size) {
                return new GroceryListSync[size];
            }
        };

    public GroceryListSync() {}

    private GroceryListSync(Parcel in) {
        // The read order must match writeToParcel, with the list first and the timestamp second.
        list = in.readParcelable( GroceryList.class.getClassLoader() );
        long since = in.readLong();
        // -1 stands for a null timestamp.
        this.since = since != -1 ? new DateTime( since ) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable( list, 0 );
        // Epoch milliseconds, or -1 when since is null.
        dest.writeLong( since != null ? since.getMillis() : -1 );
    }
}
