/*
 * One eating style choice with a Key and a Description from JSON, made Parcelable. toString
 * returns only the description, so anything that renders the option as text shows the description,
 * not the key.
 */
package com.mitefen.android.social.personalization.tastepreferences

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EatingStyleOption(
    @SerializedName("Key")
    @Expose
    val key: String,
    @SerializedName("Description")
    @Expose
    private val description: String
): Parcelable {
    /**
     * Reads in the order writeToParcel writes, key then description; a null read becomes the text
     * "null" through toString().
     */
    constructor(parcel: Parcel) : this(
        parcel.readString().toString(),
        parcel.readString().toString()
    ) {
    }

    override fun toString(): String {
        return description
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(key)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EatingStyleOption> {
        override fun createFromParcel(parcel: Parcel): EatingStyleOption {
            return EatingStyleOption(parcel)
        }

        override fun newArray(size: Int): Array<EatingStyleOption?> {
            return arrayOfNulls(size)
        }
    }
}
