/*
 * Holds the eating style options parsed from the Options JSON field and makes them Parcelable. The
 * parcel constructor refills an empty list in the order writeToParcel wrote it. It uses the option
 * class's loader so each element comes back as an EatingStyleOption.
 */
package com.mitefen.android.social.personalization.tastepreferences

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EatingStyle(
    @SerializedName("Options")
    @Expose
    val options: ArrayList<EatingStyleOption>
): Parcelable {
    constructor(parcel: Parcel) : this(
        ArrayList<EatingStyleOption>().also {
            parcel.readList(it, EatingStyleOption::class.java.classLoader)
        }) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeList(options)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EatingStyle> {
        override fun createFromParcel(parcel: Parcel): EatingStyle {
            return EatingStyle(parcel)
        }

        override fun newArray(size: Int): Array<EatingStyle?> {
            return arrayOfNulls(size)
        }
    }
}
