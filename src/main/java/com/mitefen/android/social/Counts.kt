/*
 * Keeps a user's follow and recipe tallies as a Realm model that Gson fills from the named JSON
 * keys and that can be passed around as a Parcelable. Five ints go through the parcel in one fixed
 * order, so writeToParcel and the parcel constructor have to change together. equals and hashCode
 * both use all five counts. Two instances with the same tallies therefore compare equal and hash
 * alike.
 */
package com.mitefen.android.social

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Counts(
        @SerializedName("FollowingCount")
        @Expose var followingCount: Int = 0,
        @SerializedName("FollowersCount")
        @Expose var followersCount: Int = 0,
        @SerializedName("PublicRecipeCount")
        @Expose private var publicRecipeCount: Int = 0,
        @SerializedName("PrivateRecipeCount")
        @Expose private var privateRecipeCount: Int = 0,
        @SerializedName("TotalRecipes")
        @Expose var totalRecipeCount: Int = 0)
        : RealmObject(), Parcelable {
    /**
     * Reads the ints by position: following, followers, public, private, total. This matches the
     * write order below.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(followingCount)
        parcel.writeInt(followersCount)
        parcel.writeInt(publicRecipeCount)
        parcel.writeInt(privateRecipeCount)
        parcel.writeInt(totalRecipeCount)
    }

    /**
     * Returns a new instance with the same five counts; all are Ints, so the copy shares no
     * mutable state with the original.
     */
    fun copy(): Counts {
        return Counts(
                followingCount = followingCount,
                followersCount = followersCount,
                publicRecipeCount = publicRecipeCount,
                privateRecipeCount = privateRecipeCount,
                totalRecipeCount = totalRecipeCount
        )
    }

    /**
     * Two Counts are equal when all five fields match, whatever their identity.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (other !is Counts) {
            return false
        }
        return other.followersCount == this.followersCount
                && other.followingCount == this.followingCount
                && other.publicRecipeCount == this.publicRecipeCount
                && other.privateRecipeCount == this.privateRecipeCount
                && other.totalRecipeCount == this.totalRecipeCount

    }

    /**
     * Folds the fields in with the multiply-by-31 scheme. Example: following 1, followers 2 and
     * the rest 0 give 1, then 33, 1023, 31713 and finally 983103.
     */
    override fun hashCode(): Int {
        var result = followingCount
        result = 31 * result + followersCount
        result = 31 * result + publicRecipeCount
        result = 31 * result + privateRecipeCount
        result = 31 * result + totalRecipeCount
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Counts> {
        override fun createFromParcel(parcel: Parcel): Counts {
            return Counts(parcel)
        }

        override fun newArray(size: Int): Array<Counts?> {
            return arrayOfNulls(size)
        }
    }
}
