/*
 * Holds one server message string, filled by Gson from the JSON key Message and passed between
 * Android components as a Parcelable. The Parcel constructor must read fields in the order
 * writeToParcel writes them, and CREATOR rebuilds instances through that constructor.
 */
package com.mitefen.android.network.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Response holding only the server's "Message" field.
 */
public class GenericServerResponse implements Parcelable {

    @Expose
    @SerializedName("Message")
    public String message;

    public GenericServerResponse() {}

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeString(message);
    }

    public GenericServerResponse(final Parcel in) {
        message = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags apply.
        return 0;
    }

    public static final Creator<GenericServerResponse> CREATOR = new Creator<GenericServerResponse>() {

        @Override
        public GenericServerResponse createFromParcel(final Parcel source) {
            return new GenericServerResponse(source);
        }

        @Override
        public GenericServerResponse[] newArray(final int size) {
            return new GenericServerResponse[size];
        }
    };
}
