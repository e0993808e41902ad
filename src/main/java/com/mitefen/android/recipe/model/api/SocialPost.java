/*
 * Models a user comment that Gson maps to and from JSON through the exposed serialized names, and
 * that Android passes between components as a Parcelable. The comment constructor stamps the
 * logged-in user and the current time. writeToParcel and the Parcel constructor must handle the
 * four fields in the same order.
 */
package com.mitefen.android.recipe.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.social.UserSnapshot;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SocialPost implements Parcelable {
    @SerializedName("Comment")
    @Expose
    public String comment;
    @SerializedName("Poster")
    @Expose
    public UserSnapshot poster;
    @SerializedName("CreationDate")
    @Expose
    public DateTime creationDate;
    @SerializedName("LastModified")
    @Expose
    public DateTime lastModified;

    /**
     * lastModified stays null for a newly written comment.
     */
    public SocialPost(String comment) {
        this.comment = comment;
        this.poster = UserSnapshot.Companion.getLoggedInUser();
        this.creationDate = DateTime.now();
    }

    public SocialPost() {
        //do nothing
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.comment);
        dest.writeParcelable(this.poster, flags);
        // Both dates travel as Serializable objects.
        dest.writeSerializable(this.creationDate);
        dest.writeSerializable(this.lastModified);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The poster needs
     * UserSnapshot's class loader to be rebuilt.
     */
    public SocialPost(Parcel in) {
        this.comment = in.readString();
        this.poster = in.readParcelable(UserSnapshot.class.getClassLoader());
        this.creationDate = (DateTime) in.readSerializable();
        this.lastModified = (DateTime) in.readSerializable();
    }

    public static final Creator<SocialPost> CREATOR = new Creator<SocialPost>() {
        @Override
        public SocialPost createFromParcel(Parcel source) {
            return new SocialPost(source);
        }

        @Override
        public SocialPost[] newArray(int size) {
            return new SocialPost[size];
        }
    };
}
