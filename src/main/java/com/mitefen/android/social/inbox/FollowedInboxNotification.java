/*
 * A follow notification type that reads and writes the base notification fields through a Parcel
 * and renders with the same list-item view type as friend notifications.
 */
package com.mitefen.android.social.inbox;

import android.os.Parcel;

import com.mitefen.android.R;

/**
 * Representation of the following inbox
 * notification
 */
public class FollowedInboxNotification extends SocialInboxNotification {


    public FollowedInboxNotification() {
        super();
    }


    public FollowedInboxNotification(Parcel in) {
        super(in);
    }


    public static final Creator<FollowedInboxNotification> CREATOR = new Creator<FollowedInboxNotification>() {
        @Override
        public FollowedInboxNotification createFromParcel(Parcel in) {
            return new FollowedInboxNotification(in);
        }


        @Override
        public FollowedInboxNotification[] newArray(int size) {
            return new FollowedInboxNotification[size];
        }
    };


    /**
     * Because this is not the unknown view type, isValid in the base class keeps these
     * notifications as long as they have action text.
     */
    @Override
    public int getViewType() {
        return R.id.inbox_notification_friend_list_item;
    }
}
