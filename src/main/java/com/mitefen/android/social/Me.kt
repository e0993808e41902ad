/*
 * Holds the signed-in user's token, personal data, accounting, change-log id, preferences and
 * profile as an object that Realm can store and Android can parcel. Gson maps its exposed fields
 * to capitalized JSON keys. The derived counts and the pro flag read through the nullable nested
 * objects and fall back when they are missing. The copy, equality, hash and parcel code all cover
 * the same six constructor fields in the same order. The companion builds a Me from a User by a
 * Gson round trip through JSON.
 */
package com.mitefen.android.social

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.mitefen.android.R
import com.mitefen.android.network.gson.DateTimeSerializer
import com.mitefen.android.network.gson.UserDeserializer
import com.mitefen.android.network.utils.NetworkUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import org.joda.time.DateTime

open class Me(

        @Expose
        @SerializedName("BOAuthToken")
        var token: String = "",

        @Expose
        @SerializedName("Personal")
        var personalData: PersonalData? = PersonalData(),

        @Expose
        @SerializedName("Accounting")
        var accounting: Accounting? = Accounting(),

        @Expose
        @SerializedName("LastChangeLogID")
        var lastChangeLogId: String? = "",

        @Expose
        @SerializedName("Preferences")
        var preferences: Preferences? = Preferences(),

        @Expose
        @SerializedName("Profile")
        var profile: Profile? = Profile()
) : RealmObject(), Parcelable {

    /**
     * Not a constructor field, so copy, equals, hashCode and the parcel all skip it, and a copied
     * or unparcelled Me has userId 0.
     */
    @JvmField
    var userId: Int = 0

    /**
     * Each lazy value is computed once, on first access, so later changes to profile or accounting
     * do not show; a null profile or null counts gives 0.
     */
    val totalRecipeCount by lazy {
        profile?.counts?.totalRecipeCount ?: 0
    }

    val followersCount by lazy {
        profile?.counts?.followersCount ?: 0
    }

    val followingCount by lazy {
        profile?.counts?.followingCount ?: 0
    }

    /**
     * Matching ignores case, so "PRO" counts; a null accounting or userLevel gives false.
     */
    val isPro by lazy {
        accounting?.userLevel.equals("pro", true)
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any change to one must be made to the
     * other.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString().toString(),
            parcel.readParcelable(PersonalData::class.java.classLoader),
            parcel.readParcelable(Accounting::class.java.classLoader),
            parcel.readString(),
            parcel.readParcelable(Preferences::class.java.classLoader),
            parcel.readParcelable(Profile::class.java.classLoader)) {
    }

    fun getDisplayName(context: Context): String {
        // A userLevel of "guest", in any case, shows the localized guest name; otherwise the
        // profile name is shown, or an empty string when there is none.
        return if (accounting?.userLevel.equals("guest", true)) {
            context.getString(R.string.guest_username)
        } else {
            profile?.userName ?: ""
        }
    }

    fun copy(): Me {
        // Nested objects go through their own copy methods, so changing a part of the copy leaves
        // this instance alone.
        return Me(
                "" + token,
                personalData?.copy(),
                accounting?.copy(),
                lastChangeLogId,
                preferences?.copy(),
                profile?.copy())
    }

    /**
     * Only the six constructor fields are compared, so two objects that differ only in userId are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        when (other) {
            !is Me -> return false
            else -> {
                if (token != other.token) return false
                if (personalData != other.personalData) return false
                if (accounting != other.accounting) return false
                if (lastChangeLogId != other.lastChangeLogId) return false
                if (preferences != other.preferences) return false
                if (profile != other.profile) return false
            }
        }

        return true
    }

    override fun hashCode(): Int {
        // Adds the field hashes, with -1 for each null, over the same fields equals checks, so
        // equal objects hash alike.
        var result = token.hashCode()
        result += personalData?.hashCode() ?: -1
        result += accounting?.hashCode() ?: -1
        result += lastChangeLogId?.hashCode() ?: -1
        result += preferences?.hashCode() ?: -1
        result += profile?.hashCode() ?: -1
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token)
        parcel.writeParcelable(personalData, flags)
        parcel.writeParcelable(accounting, flags)
        parcel.writeString(lastChangeLogId)
        parcel.writeParcelable(preferences, flags)
        parcel.writeParcelable(profile, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Me> {
        override fun createFromParcel(parcel: Parcel): Me {
            return Me(parcel)
        }

        override fun newArray(size: Int): Array<Me?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun fromUser(user:User): Me {
            // The first pass writes the User to JSON, keeping nulls and turning DateTime values
            // into JSON with DateTimeSerializer.
            var builder = NetworkUtils.getBasicGsonBuilder().serializeNulls()
                    .registerTypeAdapter(DateTime::class.java, DateTimeSerializer())
            val jsonUser = builder.create().toJson(user)
            // The second pass reads that JSON back as a Me through UserDeserializer, which is
            // registered for Me only in this builder.
            builder = NetworkUtils.getBasicGsonBuilder()
                    .registerTypeAdapter(Me::class.java, UserDeserializer()).serializeNulls()
            return builder.create().fromJson(jsonUser, Me::class.java)
        }
    }
}
