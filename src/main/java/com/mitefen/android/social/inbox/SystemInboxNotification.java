/*
 * A notification with no actor, shown with the system row layout and the base view holder, so its
 * row gets the action text and seen marker but no avatar or follow button. It is valid only when
 * the base checks pass and getDeeplinkIntent() returns non-null, and it adds nothing of its own to
 * the parcel.
 */
package com.mitefen.android.social.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;

public class SystemInboxNotification extends InboxNotification {

    @Override
    public boolean isValid() {
        return super.isValid() && getDeeplinkIntent() != null;
    }

    //region --Parcelable Implementation--

    public static final Parcelable.Creator<SystemInboxNotification> CREATOR = new Parcelable.Creator<SystemInboxNotification>() {
        @Override
        public SystemInboxNotification createFromParcel(Parcel source) {
            return new SystemInboxNotification(source);
        }

        @Override
        public SystemInboxNotification[] newArray(int size) {
            return new SystemInboxNotification[size];
        }
    };

    private SystemInboxNotification(Parcel in) {
        super(in);
    }
    //endregion

    @Override
    public int getViewType() {
        return R.id.inbox_notification_system_list_item;
    }
}
