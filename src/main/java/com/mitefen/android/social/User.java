/*
 * Describes a detailed user profile that Gson fills from JSON through the @Expose/@SerializedName
 * keys and that Android passes between components as a Parcelable. The snapshot-level fields are
 * handled by UserSnapshot, and every Parcel write and read here first delegates to it.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * a Parcel has no field names. The class also decides which recipe count to show, how the user is
 * named in text, and which fields count for equality.
 */
package com.mitefen.android.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.myrecipes.model.database.DatabaseQuery;
import com.google.common.base.Objects;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * Represents a User object that contains more detailed information about the user
 */
public class User extends UserSnapshot {

    /**
     * Rebuilds User objects from a Parcel through the Parcel constructor, which reads the
     * UserSnapshot fields first and then this class's fields.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };
    public boolean isDownloaded;
    @Expose
    @SerializedName("AdFreeEnabled")
    private boolean isAdFreeEnabled;
    @Expose
    @SerializedName("PowerFeaturesEnabled")
    private boolean arePowerFeaturesEnabled;
    @Expose
    @SerializedName("CreditBalance")
    public int recipeScanCreditBalance;
    @Expose
    @SerializedName("FacebookID")
    private String facebookId;
    @Expose
    @SerializedName("BOAuthToken")
    public String miteFenAuthToken;
    @Expose
    @SerializedName("UserLevel")
    public String userLevel;
    @Expose
    @SerializedName("HomeUrl")
    public String personalUrl;
    @Expose
    @SerializedName("FollowingCount")
    public int followingCount;
    @Expose
    @SerializedName("FollowersCount")
    public int followersCount;
    @Expose
    @SerializedName("AboutMe")
    public String aboutMeBlurb;
    @Expose
    @SerializedName("IsPremium")
    public boolean isPro;
    @Expose
    @SerializedName("MemberSince")
    public DateTime joinDate;
    @Expose
    @SerializedName("PremiumExpiryDate")
    private DateTime proExpirationDate;
    @Expose
    @SerializedName("PrivateRecipeCount")
    public int privateRecipeCount;
    @Expose
    @SerializedName("PublicRecipeCount")
    public int publicRecipeCount;
    @Expose
    @SerializedName("LastChangeLogID")
    private String lastChangeLogId;
    @Expose
    @SerializedName("EatingStyle")
    public String eatingStyle;

    /**
     * Returns either the public or total recipe count for a user depending on whose profile we're viewing and the current logged in user
     * @return Number of recipes for the current user
     */
    public int getRecipeCount() {
        // Shows the full count only when this profile's id matches the logged-in id from
        // Preferences. For example, with 3 private and 5 public recipes, the owner sees 8 and
        // anyone else sees 5.
        return getUserId() == Preferences.INSTANCE.getUserId() ? this.privateRecipeCount + this.publicRecipeCount: this.publicRecipeCount;
    }

    public User() {
        // Every instance built with the no-argument constructor starts marked as downloaded, while
        // a parcelled copy keeps the flag it was written with.
        isDownloaded = true;
    }

    @Override
    public String toString() {
        // A "guest" level in any letter case shows the localized guest name in place of the stored
        // user name, and the null check keeps a missing level from throwing.
        if (null != this.userLevel && this.userLevel.equalsIgnoreCase("guest")) {
            return MiteFenApplication.getINSTANCE().getString(R.string.guest_username);
        } else {
            // Returns an empty string rather than null when there is no user name.
            return (null != getUserName()) ? getUserName() : "";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The UserSnapshot fields go first, so that the Parcel constructor's call to super(in)
        // consumes exactly these bytes before reading the fields below.
        super.writeToParcel(dest, flags);
        // Booleans are stored as one byte each, 1 for true and 0 for false, and read back as "not
        // zero".
        dest.writeByte(isAdFreeEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(arePowerFeaturesEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(recipeScanCreditBalance);
        dest.writeString(facebookId);
        dest.writeString(miteFenAuthToken);
        dest.writeString(userLevel);
        dest.writeString(personalUrl);
        dest.writeInt(followingCount);
        dest.writeInt(followersCount);
        dest.writeString(aboutMeBlurb);
        dest.writeByte(isPro ? (byte) 1 : (byte) 0);
        // Dates are stored as epoch milliseconds, with -1 marking a null date. The Parcel
        // constructor turns -1 back into null.
        dest.writeLong(null == joinDate ? -1 : joinDate.toDate().getTime());
        dest.writeLong(null == proExpirationDate ? -1 : proExpirationDate.toDate().getTime());
        dest.writeInt(privateRecipeCount);
        dest.writeInt(publicRecipeCount);
        dest.writeString(lastChangeLogId);
        // isDownloaded is written near the end, after lastChangeLogId, not in declaration order.
        // The Parcel constructor must read it at this same position.
        dest.writeByte(isDownloaded ? (byte) 1 : (byte) 0);
        dest.writeString(eatingStyle);
    }

    public User(Parcel in) {
        super(in);
        this.isAdFreeEnabled = in.readByte() != 0;
        this.arePowerFeaturesEnabled = in.readByte() != 0;
        this.recipeScanCreditBalance = in.readInt();
        this.facebookId = in.readString();
        this.miteFenAuthToken = in.readString();
        this.userLevel = in.readString();
        this.personalUrl = in.readString();
        this.followingCount = in.readInt();
        this.followersCount = in.readInt();
        this.aboutMeBlurb = in.readString();
        this.isPro = in.readByte() != 0;
        long tmpJoinDate = in.readLong();
        // Any value except -1 is rebuilt as a Joda DateTime from the stored milliseconds.
        this.joinDate = (tmpJoinDate != -1) ? new DateTime(tmpJoinDate) : null;
        long tmpProExpirationDate = in.readLong();
        this.proExpirationDate = (tmpProExpirationDate != -1) ? new DateTime(tmpProExpirationDate) : null;
        this.privateRecipeCount = in.readInt();
        this.publicRecipeCount = in.readInt();
        this.lastChangeLogId = in.readString();
        this.isDownloaded = in.readByte() != 0;
        this.eatingStyle = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;
        // The UserSnapshot fields must match before any field of this class is compared.
        if (!super.equals(o)) return false;
        final User user = (User) o;
        // Compares every field of this class, including the non-JSON isDownloaded flag. Guava's
        // Objects.equal treats two nulls as equal.
        return isAdFreeEnabled == user.isAdFreeEnabled && arePowerFeaturesEnabled == user.arePowerFeaturesEnabled && recipeScanCreditBalance == user.recipeScanCreditBalance && followingCount == user.followingCount && followersCount == user.followersCount && isPro == user.isPro && privateRecipeCount == user.privateRecipeCount && publicRecipeCount == user.publicRecipeCount && isDownloaded == user.isDownloaded && Objects.equal(facebookId, user.facebookId) && Objects.equal(miteFenAuthToken, user.miteFenAuthToken) && Objects.equal(userLevel, user.userLevel) && Objects.equal(personalUrl, user.personalUrl) && Objects.equal(aboutMeBlurb, user.aboutMeBlurb) && Objects.equal(joinDate, user.joinDate) && Objects.equal(proExpirationDate, user.proExpirationDate) && Objects.equal(lastChangeLogId, user.lastChangeLogId) && Objects.equal(eatingStyle, user.eatingStyle);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    /**
     * Interface for querying the database for users
     */
    public interface UserDao extends DatabaseQuery.DatabaseDao<User> {
        /**
         * Removes stored users. Its scope depends on the implementing DAO.
         */
        void delete();

    }
}
