/*
 * Represents a short view of a user: a row of the Room table UserSnapshot keyed by userId, an
 * object Gson reads from exposed JSON fields, a Parcelable passed between components, and a
 * Targetable that gives ads its username. A snapshot can also be built from a sponsored native ad,
 * which checks the id, name and photo URL. The companion reads and upserts rows through the app
 * database's UserSnapshotDao and builds the signed-in user from Preferences. Photo, fullName and
 * the targeting map are each computed once, on first use, from the field values at that time.
 */
package com.mitefen.android.social

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.mitefen.android.R
import com.mitefen.android.advertising.AdvertisingUtils
import com.mitefen.android.advertising.AdvertisingUtils.SponsoredAdException
import com.mitefen.android.advertising.Targetable
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.application.Preferences
import com.mitefen.android.util.ui.Photo
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import com.google.common.base.Objects
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Entity(tableName = "UserSnapshot")
open class UserSnapshot(
        @PrimaryKey
        @Expose
        @SerializedName("UserID")var userId: Int = 0,
        @Expose @SerializedName("UserName") var userName: String? = "",
        @Expose @SerializedName("FirstName") var firstName: String? = null,
        @Expose @SerializedName("LastName") var lastName: String? = null,
        @Expose @SerializedName("PhotoUrl") var photoUrl: String = "",
        @Expose @SerializedName("Email") var email: String? = null) : Parcelable, Targetable {

    /**
     * Reads the six constructor fields in the order writeToParcel writes them, then the follow
     * flag that comes last.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString().toString(),
            source.readString()
    ) {
        // Any non-zero byte counts as followed; writeToParcel only writes 1 or 0.
        isBeingFollowed = source.readByte() != 0.toByte()
    }

    /**
     * Not a constructor parameter, so JSON and the ad constructor leave it false; only the parcel
     * path and direct assignment change it.
     */
    var isBeingFollowed = false

    val photo: Photo by lazy { Photo(this.photoUrl, AVATAR_DIAMETER, AVATAR_DIAMETER, true) }
    /**
     * Evaluated once, so changing firstName or lastName afterwards leaves fullName as it was.
     */
    val fullName: String by lazy { "${this.firstName} ${this.lastName}" }
    override val customAdTargeting: Map<String, String> by lazy {
        HashMap<String, String>().also {
            // A null userName becomes an empty targeting value rather than a missing key.
            it["username"] = this.userName ?: ""
        }
    }

    override fun toString(): String {
        return userName ?: ""
    }

    /**
     * Parses three ad fields and then validates them, throwing SponsoredAdException for a negative
     * id, an empty username or an empty photo URL.
     */
    @Throws(SponsoredAdException::class)
    constructor(nativeCustomTemplateAd: NativeCustomFormatAd) : this(
            userId = AdvertisingUtils.parseInt(nativeCustomTemplateAd, "UserID"),
            userName = AdvertisingUtils.parseString(nativeCustomTemplateAd, "UserName") ?: "",
            photoUrl = AdvertisingUtils.parseString(nativeCustomTemplateAd, "UserPhotoUrl") ?: "") {

        if (userId < 0) throw SponsoredAdException("Invalid ID received.")
        if (userName.isNullOrEmpty()) throw SponsoredAdException("Username cannot be null or empty.")
        if (photoUrl.isEmpty()) throw SponsoredAdException("PhotoUrl cannot be null or empty.")
    }

    /**
     * The follow flag goes last as a single byte, after the six fields in constructor order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        this.writeInt(userId)
        this.writeString(userName)
        this.writeString(firstName)
        this.writeString(lastName)
        this.writeString(photoUrl)
        this.writeString(email)
        this.writeByte(if (isBeingFollowed) 1.toByte() else 0.toByte())
    }

    /**
     * Besides the stored fields, this also compares the follow flag and the cached fullName, which
     * both sides fix on first access.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserSnapshot) return false
        return userId == other.userId && isBeingFollowed == other.isBeingFollowed &&
                userName.equals(other.userName) && firstName.equals(other.firstName) &&
                lastName.equals(other.lastName) && photoUrl == other.photoUrl &&
                fullName == other.fullName && Objects.equal(email, other.email)
    }

    /**
     * Combines the same fields as equals, apart from fullName, with the usual multiply-by-31
     * chain; nulls add 0.
     */
    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + userId
        result = 31 * result + (userName?.hashCode() ?: 0)
        result = 31 * result + (firstName?.hashCode() ?: 0)
        result = 31 * result + (lastName?.hashCode() ?: 0)
        result = 31 * result + photoUrl.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + isBeingFollowed.hashCode()
        return result
    }

    override fun describeContents() = 0

    companion object {
        /**
         * Read from the circular image dimension resource when the companion is first used, and
         * truncated to whole pixels.
         */
        val AVATAR_DIAMETER: Int = MiteFenApplication.INSTANCE.resources.getDimension(R.dimen.circular_image_diameter).toInt()
        @JvmField
        val CREATOR: Parcelable.Creator<UserSnapshot> = object : Parcelable.Creator<UserSnapshot> {
            override fun createFromParcel(source: Parcel): UserSnapshot {
                return UserSnapshot(source)
            }

            override fun newArray(size: Int): Array<UserSnapshot?> {
                return arrayOfNulls(size)
            }
        }

        fun findInDatabase(id: Int): UserSnapshot? {
            // Returns null when the app database or its DAO is not available, as well as when no
            // row has this id.
            return MiteFenApplication.INSTANCE.appDatabase?.userSnapshotDao()?.getUserSnapshotById(id)
        }

        /**
         * Returns null for a null snapshot or a negative id. Otherwise it takes the stored row, or
         * the argument when none exists, copies the six data fields onto it and saves it with the
         * replace strategy. isBeingFollowed is not copied, so a stored row keeps its own value.
         */
        fun updateOrCreate(snapshot: UserSnapshot?): UserSnapshot? {
            return if (snapshot != null && snapshot.userId >= 0) {
                (findInDatabase(snapshot.userId) ?: snapshot).apply {
                    this.userId = snapshot.userId
                    this.userName = snapshot.userName
                    this.firstName = snapshot.firstName
                    this.lastName = snapshot.lastName
                    this.photoUrl = snapshot.photoUrl
                    this.email = snapshot.email
                    MiteFenApplication.INSTANCE.appDatabase?.userSnapshotDao()?.insertUserSnapshot(this)
                }
            } else null
        }

        /**
         * Builds a fresh, unsaved snapshot of the signed-in user from Preferences; email stays
         * null and isBeingFollowed false.
         */
        fun getLoggedInUser(): UserSnapshot {
            val pref = Preferences
            return UserSnapshot(
                    userId = pref.userId,
                    userName = pref.username,
                    firstName = pref.firstName,
                    lastName = pref.lastName,
                    photoUrl = pref.userAvatarUrl ?: "")
        }
    }
}
