/*
 * Gson model for the admin-check reply that maps the JSON field result onto isAdmin, and a
 * Parcelable so it can be written into a Parcel.
 */
package com.mitefen.android.settings.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class AdminStatus implements Parcelable {
    @Expose
    @SerializedName("result")
    public boolean isAdmin;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written as a single byte, 1 or 0, and the Parcel constructor reads that byte
        // back, so any nonzero byte becomes true.
        dest.writeByte(this.isAdmin ? (byte) 1 : (byte) 0);
    }

    public AdminStatus() {
    }

    public AdminStatus(Parcel in) {
        this.isAdmin = in.readByte() != 0;
    }

    public static final Parcelable.Creator<AdminStatus> CREATOR = new Parcelable.Creator<AdminStatus>() {
        @Override
        public AdminStatus createFromParcel(Parcel source) {
            return new AdminStatus(source);
        }

        @Override
        public AdminStatus[] newArray(int size) {
            return new AdminStatus[size];
        }
    };
}
