/*
 * Holds a member's account data (join date, scan credit balance, optional premium expiry and
 * level) as a Realm model that Gson fills from the named JSON keys and that can travel through a
 * Parcel. The parcel constructor reads fields in the order writeToParcel writes them: long, int,
 * long, string. copy builds a new instance around new Date objects.
 */
package com.mitefen.android.social

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import java.util.Date

open class Accounting(
        @SerializedName("MemberSince")
        @Expose private var memberSince: Date = Date(),
        @SerializedName("CreditBalance")
        @Expose var recipeScanCreditBalance: Int = 0,
        @SerializedName("PremiumExpiryDate")
        @Expose var proExpirationDate: Date? = null,
        @SerializedName("UserLevel")
        @Expose var userLevel: String = ""
) : RealmObject(), Parcelable {
        constructor(parcel: Parcel) : this(
                Date(parcel.readLong()),
                parcel.readInt(),
                // -1 marks a missing expiry date
                parcel.readLong().let { if (it == -1L) null else Date(it) },
                parcel.readString().toString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeLong(memberSince.time)
                parcel.writeInt(recipeScanCreditBalance)
                // Example: a null expiry writes -1L, and reading -1L gives null again; any other
                // value, such as 0, reads back as Date(0).
                parcel.writeLong(proExpirationDate?.time ?: -1L)
                parcel.writeString(userLevel)
        }

        /**
         * Rebuilds both dates from their millisecond values, so changing a Date on the copy leaves
         * the original unchanged; balance and level carry over as values.
         */
        fun copy(): Accounting {
                val memberSince = Date(this.memberSince.time)
                val proExpirationDate = this.proExpirationDate?.time?.let { Date(it) }
                val userLevel = "" + this.userLevel

                return Accounting(
                        memberSince = memberSince,
                        recipeScanCreditBalance = recipeScanCreditBalance,
                        proExpirationDate = proExpirationDate,
                        userLevel = userLevel
                )
        }

        override fun describeContents(): Int {
                return 0
        }

        /**
         * The platform uses this creator to rebuild Accounting objects from a parcel; newArray
         * returns an array of the given size filled with nulls.
         */
        companion object CREATOR : Parcelable.Creator<Accounting> {
                override fun createFromParcel(parcel: Parcel): Accounting {
                        return Accounting(parcel)
                }

                override fun newArray(size: Int): Array<Accounting?> {
                        return arrayOfNulls(size)
                }
        }
}
