/*
 * A notification caused by another user, who is stored in actor from the JSON key "Actor". It is
 * valid only when the base checks pass and an actor is set. The adapter uses that actor for the
 * avatar and the follow button. The actor is parceled after the base fields, and the parcel
 * constructor reads it back from that same position.
 */
package com.mitefen.android.social.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.social.UserSnapshot;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SocialInboxNotification extends InboxNotification {

    @SerializedName("Actor")
    @Expose
    public UserSnapshot actor;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.actor, 0);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && actor != null;
    }

    /**
     * No-argument constructor, for building instances other than from a parcel.
     */
    public SocialInboxNotification() {

    }

    //region --Parcelable Implementation--

    public static final Parcelable.Creator<SocialInboxNotification> CREATOR = new Parcelable.Creator<SocialInboxNotification>() {
        @Override
        public SocialInboxNotification createFromParcel(Parcel source) {
            return new SocialInboxNotification(source);
        }

        @Override
        public SocialInboxNotification[] newArray(int size) {
            return new SocialInboxNotification[size];
        }
    };

    public SocialInboxNotification(Parcel in) {
        super(in);
        actor = in.readParcelable(UserSnapshot.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
    //endregion
}
