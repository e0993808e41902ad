/*
 * Holds a user's email and location as an object that Realm can store and Android can parcel, with
 * Gson reading them from the "Email" and "Location" keys. Both fields may be null, and copy,
 * equality, hashing and the parcel all handle the same two fields.
 */
package com.mitefen.android.social

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class PersonalData(
        @Expose
        @SerializedName("Email")
        var email: String? = null,

        @Expose
        @SerializedName("Location")
        var location: Location? = null) : RealmObject(), Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(Location::class.java.classLoader)) {
    }

    /**
     * Location is copied through its own copy method, while the email string is shared.
     */
    fun copy(): PersonalData {
        return PersonalData(
                email,
                location?.copy()
        )
    }

    override fun equals(other: Any?): Boolean {
        when (other) {
            !is PersonalData -> return false
            else -> {
                if (email != other.email) return false
                if (location != other.location) return false
            }
        }

        return true
    }


    override fun hashCode(): Int {
        // Sums the two hashes, with 0 for a null field, over the same fields equals compares.
        var result = email?.hashCode() ?: 0
        result += location?.hashCode() ?: 0
        return result
    }

    /**
     * Writes email, then location; the parcel constructor reads them back in this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(email)
        parcel.writeParcelable(location, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PersonalData> {
        override fun newArray(size: Int): Array<PersonalData?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): PersonalData {
            return PersonalData(source)
        }
    }
}
