/*
 * Holds the update-control values read by Gson from snake_case JSON keys: an enabled flag, an
 * update type, force and recommend minimum versions, a store version and two messages. It also
 * travels between Android components as a Parcel. writeToParcel flattens the fields in a fixed
 * order, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.mitefen.android.util.firebase

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class AppControlUpdate(val enabled: Boolean,

                            @Expose @SerializedName("update_type")
                            var updateType: String,

                            @Expose @SerializedName("force_update_min_version")
                            var forceUpdateMinVersion: Int,

                            @Expose @SerializedName("recommend_update_min_version")
                            var recommendUpdateMinVersion: Int,

                            @Expose @SerializedName("store_version")
                            var storeVersion: Int,

                            @Expose @SerializedName("message_force")
                            var messageForce: String,

                            @Expose @SerializedName("message_recommend")
                            var messageRecommend: String) : Parcelable {

    /**
     * Reads values in exactly the order writeToParcel writes them, so reordering one side without
     * the other would put, for example, the store version into forceUpdateMinVersion. Null strings
     * become "" because the properties are non-null, and any non-zero byte means enabled.
     */
    constructor(parcel: Parcel) : this(parcel.readByte() != 0.toByte(),
            parcel.readString() ?: "",
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString() ?: "") {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The flag is stored as one byte: 1 for true and 0 for false.
        parcel.writeByte(if (enabled) 1 else 0)
        parcel.writeString(updateType)
        parcel.writeInt(forceUpdateMinVersion)
        parcel.writeInt(recommendUpdateMinVersion)
        parcel.writeInt(storeVersion)
        parcel.writeString(messageForce)
        parcel.writeString(messageRecommend)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the Java class the static CREATOR field that Android
     * looks up to rebuild parcelled instances.
     */
    companion object CREATOR : Parcelable.Creator<AppControlUpdate> {
        override fun createFromParcel(parcel: Parcel): AppControlUpdate {
            return AppControlUpdate(parcel)
        }

        /**
         * Returns null slots, which the framework fills as it unparcels each element.
         */
        override fun newArray(size: Int): Array<AppControlUpdate?> {
            return arrayOfNulls(size)
        }
    }

}
