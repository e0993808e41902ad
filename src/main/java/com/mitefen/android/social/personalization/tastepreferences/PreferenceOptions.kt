/*
 * The top-level preference options from JSON, carrying only an optional eating style, made
 * Parcelable.
 */
package com.mitefen.android.social.personalization.tastepreferences

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PreferenceOptions(
        @SerializedName("EatingStyle")
        @Expose
        val eatingStyle: EatingStyle?): Parcelable {
    /**
     * The nested EatingStyle is read with its own class loader; a null written by writeParcelable
     * comes back as null, matching the nullable property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(EatingStyle::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(eatingStyle, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PreferenceOptions> {
        override fun createFromParcel(parcel: Parcel): PreferenceOptions {
            return PreferenceOptions(parcel)
        }

        override fun newArray(size: Int): Array<PreferenceOptions?> {
            return arrayOfNulls(size)
        }
    }
}
