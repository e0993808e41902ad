/*
 * Wraps one eating-style string, empty by default, in an object that Realm can store and Android
 * can parcel, with Gson reading it from the "EatingStyle" key. Copy, equality, hash and parcel all
 * rest on that one field.
 */
package com.mitefen.android.social

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Preferences(
        @Expose
        @SerializedName("EatingStyle")
        var eatingStyle: String? = "") : RealmObject(), Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString()) {
    }

    fun copy(): Preferences {
        return Preferences(eatingStyle)
    }

    override fun equals(other: Any?): Boolean {
        when (other) {
            !is Preferences -> return false
            else -> {
                // Two Preferences whose eatingStyle values are both null compare equal.
                if (other.eatingStyle != eatingStyle) return false
            }
        }

        return true
    }

    override fun hashCode(): Int {
        // A null eatingStyle hashes to 0, which agrees with equals treating two nulls as equal.
        return eatingStyle?.hashCode() ?: 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This is the only value in the parcel, and the parcel constructor reads it back.
        parcel.writeString(eatingStyle)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Preferences> {
        override fun createFromParcel(parcel: Parcel): Preferences {
            return Preferences(parcel)
        }

        override fun newArray(size: Int): Array<Preferences?> {
            return arrayOfNulls(size)
        }
    }
}
