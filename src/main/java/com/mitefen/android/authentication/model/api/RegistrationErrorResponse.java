/*
 * Holds the "Message" text that Gson reads from a registration error reply and turns it into an
 * HTTP status code for callers. It can also be passed through a Parcel, and writeToParcel and the
 * Parcel constructor move that one string in the same order.
 */
package com.mitefen.android.authentication.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.net.HttpURLConnection;

public class RegistrationErrorResponse implements Parcelable
{
    @Expose
    @SerializedName("Message")
    private String message;

    /**
     * Returns 409 (conflict) when the message mentions "email" and 410 (gone) for any other text,
     * so "email already used" gives 409 and "username taken" gives 410. The message must be
     * non-null here.
     */
    public int getError()
    {
        return message.contains("email") ? HttpURLConnection.HTTP_CONFLICT : HttpURLConnection.HTTP_GONE;
    }

    public static final Parcelable.Creator<RegistrationErrorResponse> CREATOR = new Parcelable.Creator<RegistrationErrorResponse>()
    {
        @Override
        public RegistrationErrorResponse createFromParcel(Parcel source)
        {
            return new RegistrationErrorResponse(source);
        }

        @Override
        public RegistrationErrorResponse[] newArray(int size)
        {
            return new RegistrationErrorResponse[size];
        }
    };

    /**
     * Default constructor
     */
    public RegistrationErrorResponse()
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
        dest.writeString(this.message);
    }

    /**
     * Construct this object from a parcel.
     */
    public RegistrationErrorResponse(Parcel source)
    {
        // Reads the single string in the position where writeToParcel wrote it.
        this.message = source.readString();
    }
}
