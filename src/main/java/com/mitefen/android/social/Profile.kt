/*
 * Holds a user's public profile as a Realm model that Gson fills from the Counts, AboutMe,
 * FirstName, LastName, UserID, HomeUrl, PhotoUrl and UserName keys, and that Android can pass
 * between components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * field order. The avatar Photo is built lazily from photoUrl at one shared diameter, and copy
 * carries that loaded state over. equals and hashCode cover the eight data fields but not the
 * photo.
 */
package com.mitefen.android.social

import android.os.Parcel
import android.os.Parcelable
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.util.ui.Photo
import com.mitefen.android.util.ui.Utils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class Profile(counts: Counts? = Counts(), bio: String? = null,
              firstName: String? = null, lastName: String? = null, userId: Int = 0,
              homeUrl: String? = null,
              photoUrl: String = "https://photos.example/photo/avatar/avatar-default.png",
              userName: String? = null)
    : RealmObject(), Parcelable {


    /**
     * Serves as the Parcelable creator and also holds the avatar size shared by every profile's
     * photo.
     */
    companion object CREATOR : Parcelable.Creator<Profile> {
        /**
         * 64dp converted to pixels once, when the companion is first used;
         * MiteFenApplication.INSTANCE must already be set by then.
         */
        val AVATAR_DIAMETER = Utils.convertDpToPixel(MiteFenApplication.INSTANCE, 64f)
        override fun createFromParcel(parcel: Parcel): Profile {
            return Profile(parcel)
        }

        override fun newArray(size: Int): Array<Profile?> {
            return arrayOfNulls(size)
        }
    }


    @Expose
    @SerializedName("Counts")
    var counts: Counts? = counts
        /**
         * Outside the class, counts, userId, photoUrl and userName can only be given through the
         * constructor, while bio and the two names stay publicly writable.
         */
        private set

    @Expose
    @SerializedName("AboutMe")
    var bio: String? = bio

    @Expose
    @SerializedName("FirstName")
    var firstName: String? = firstName

    @Expose
    @SerializedName("LastName")
    var lastName: String? = lastName

    @Expose
    @SerializedName("UserID")
    var userId = userId
        private set

    @Expose
    @SerializedName("HomeUrl")
    var homeUrl: String? = homeUrl

    @Expose
    @SerializedName("PhotoUrl")
    var photoUrl: String = photoUrl
        private set

    @Expose
    @SerializedName("UserName")
    var userName: String? = userName
        private set

    /**
     * Built on the first read of photo from the photoUrl at that moment, so a later change to
     * photoUrl does not rebuild it.
     */
    private val lazyPhoto = lazy { Photo(this.photoUrl, AVATAR_DIAMETER, AVATAR_DIAMETER, true) }
    val photo get() = lazyPhoto.value

    /**
     * Reads the fields back in exactly the order writeToParcel writes them: counts, bio, first
     * name, last name, userId, homeUrl, photoUrl, userName.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable<Counts>(Counts::class.java.classLoader),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString().toString(),
            parcel.readString()) {
    }

    /**
     * Any change to this order needs the same change in the Parcel constructor, or the fields are
     * read back shifted.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(counts, flags)
        parcel.writeString(bio)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeInt(userId)
        parcel.writeString(homeUrl)
        parcel.writeString(photoUrl)
        parcel.writeString(userName)

    }

    override fun describeContents(): Int {
        return 0
    }

    fun copy(): Profile {
        // Counts goes through its own copy, so the new profile does not share that object with
        // this one.
        val profile = Profile(
                counts?.copy(), bio, firstName, lastName,
                userId, homeUrl, photoUrl, userName)
        // Load the copy's photo too if this one's was already loaded
        if (lazyPhoto.isInitialized()) {
            // Reading photo forces the copy's lazy Photo to be built now.
            profile.photo
        }
        return profile
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is Profile) return false
        return other.counts == this.counts && other.bio == this.bio &&
                other.firstName == this.firstName && other.lastName == this.lastName && other.userId == this.userId &&
                other.homeUrl == this.homeUrl && other.photoUrl == this.photoUrl && other.userName == this.userName
    }

    /**
     * Adds the field hashes and uses -1 for each null, so profiles that equals accepts get the
     * same sum; with counts, bio, both names, homeUrl and userName null and userId 0, the result
     * is photoUrl.hashCode() - 6, and int addition wraps on overflow.
     */
    override fun hashCode(): Int {
        var result = ((this.counts?.hashCode()) ?: -1)
        result += ((this.bio?.hashCode()) ?: -1) + ((this.firstName?.hashCode()) ?: -1) + ((this.lastName?.hashCode()) ?: -1) +
        userId + ((this.homeUrl?.hashCode()) ?: -1) + this.photoUrl.hashCode() + ((this.userName?.hashCode()) ?: -1)
        return result
    }

}
