/*
 * Models a household member as a UserSnapshot plus a master flag and an invite state, read from
 * JSON by Gson under the names IsMaster and InviteState. It is Parcelable. writeToParcel appends
 * the flag and the state after the parent's fields, so the Parcel constructor must read in that
 * same order.
 */
package com.mitefen.android.social.personalization.household

import android.os.Parcel
import android.os.Parcelable

import com.mitefen.android.social.UserSnapshot
import com.google.gson.annotations.SerializedName

class HouseholdMember(
    userId: Int = 0,
    userName: String = "",
    firstName: String? = "",
    lastName: String? = "",
    photoUrl: String = "",
    email: String = "",
    @SerializedName(value = "IsMaster") val isMaster: Boolean = false,
    @SerializedName(value = "InviteState") val inviteStatus: InviteStatus = InviteStatus.PENDING
) : UserSnapshot(
    userId,
    userName,
    firstName,
    lastName,
    photoUrl,
    email
) {
    /**
     * readString().toString() turns a null string into the text "null" instead of failing; first
     * and last name stay nullable.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readByte() != 0.toByte(),
        InviteStatus.valueOf(parcel.readString().toString())
    )

    /**
     * A member built without a state defaults to PENDING.
     */
    enum class InviteStatus {
        PENDING, INVITED, APPROVED, MASTER
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // The flag is stored as byte 1 or 0; reading treats any nonzero byte as true.
        parcel.writeByte(if (isMaster) 1 else 0)
        // Written by name and read back with valueOf, so the stored name must match a constant
        // exactly.
        parcel.writeString(inviteStatus.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<HouseholdMember> {
        override fun createFromParcel(parcel: Parcel): HouseholdMember {
            return HouseholdMember(parcel)
        }

        override fun newArray(size: Int): Array<HouseholdMember?> {
            return arrayOfNulls(size)
        }
    }
}
