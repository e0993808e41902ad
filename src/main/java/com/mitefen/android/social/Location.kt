/*
 * Stores a user's city, country and market-area strings as a Realm model that Gson fills from the
 * named JSON keys and that can be passed as a Parcelable. Any of the three may be null. The parcel
 * round trip writes and reads them in the same order. equals compares all three fields, and
 * hashCode sums their hashes, so equal locations hash alike.
 */
package com.mitefen.android.social

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Location(
        @SerializedName("City")
        @Expose private var city: String? = null,
        @SerializedName("Country")
        @Expose private var country: String? = null,
        @SerializedName("DMA")
        @Expose private var designatedMarketArea: String? = null)
    : RealmObject(), Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(country)
        parcel.writeString(designatedMarketArea)
    }

    /**
     * Reuses the same String references; Strings are immutable, so the copy shares nothing that
     * can change.
     */
    fun copy(): Location {
        return Location(
                city = city,
                country = country,
                designatedMarketArea = designatedMarketArea
        )
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is Location) {
            return false
        }

        return other.city == this.city
                && other.country == this.country
                && other.designatedMarketArea == this.designatedMarketArea

    }

    /**
     * Adds each field's hash and counts -1 for a null field, so three nulls give -3. Since it is a
     * sum, swapping city and country yields the same hash, and equals still tells the two apart.
     */
    override fun hashCode(): Int {
        var result = city?.hashCode() ?: -1
        result += country?.hashCode() ?: -1
        result += designatedMarketArea?.hashCode() ?: -1
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Location> {
        override fun createFromParcel(parcel: Parcel): Location {
            return Location(parcel)
        }

        override fun newArray(size: Int): Array<Location?> {
            return arrayOfNulls(size)
        }
    }
}
