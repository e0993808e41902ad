/*
 * Carries the "Alternatives" list that Gson fills from a username availability reply. It passes
 * through a Parcel as a single string array, written by writeToParcel and read back by the Parcel
 * constructor.
 */
package com.mitefen.android.authentication.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UsernameAvailabilityCheck implements Parcelable
{

    @Expose
    @SerializedName("Alternatives")
    public String[] alternatives;

    public static final Creator<UsernameAvailabilityCheck> CREATOR = new Creator<UsernameAvailabilityCheck>()
    {
        @Override
        public UsernameAvailabilityCheck createFromParcel(Parcel source)
        {
            return new UsernameAvailabilityCheck(source);
        }

        @Override
        public UsernameAvailabilityCheck[] newArray(int size)
        {
            return new UsernameAvailabilityCheck[size];
        }
    };


    public UsernameAvailabilityCheck()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // A null array is written as a null marker, and createStringArray returns null for it, so
        // a missing list stays null after the round trip.
        dest.writeStringArray(this.alternatives);
    }

    public UsernameAvailabilityCheck(Parcel in)
    {
        this.alternatives = in.createStringArray();
    }
}
