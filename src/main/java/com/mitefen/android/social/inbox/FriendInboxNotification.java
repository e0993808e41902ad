/*
 * A friend notification type whose Parcel constructor is private, so rebuilding it from a Parcel
 * goes only through CREATOR, which delegates to the base class's field reading.
 */
package com.mitefen.android.social.inbox;

import android.os.Parcel;

import com.mitefen.android.R;

/**
 * Representation of a friend inbox
 * notification
 */
public class FriendInboxNotification extends SocialInboxNotification {


    public FriendInboxNotification() {
        super();
    }


    private FriendInboxNotification(Parcel in) {
        super(in);
    }


    public static final Creator<FriendInboxNotification> CREATOR = new Creator<FriendInboxNotification>() {
        @Override
        public FriendInboxNotification createFromParcel(Parcel in) {
            return new FriendInboxNotification(in);
        }


        @Override
        public FriendInboxNotification[] newArray(int size) {
            return new FriendInboxNotification[size];
        }
    };


    /**
     * This shares its view type with FollowedInboxNotification, so both are drawn by the same
     * list-item layout.
     */
    @Override
    public int getViewType() {
        return R.id.inbox_notification_friend_list_item;
    }
}
