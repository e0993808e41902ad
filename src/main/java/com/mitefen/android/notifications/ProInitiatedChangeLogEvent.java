/*
 * Change-log event that inherits consume from ProExpiredChangeLogEvent, so it too triggers a
 * user-profile refresh; it declares its own CREATOR so that unparcelling rebuilds this subclass
 * rather than its parent.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

class ProInitiatedChangeLogEvent extends ProExpiredChangeLogEvent {
	public static final Parcelable.Creator<ProInitiatedChangeLogEvent> CREATOR = new Parcelable.Creator<ProInitiatedChangeLogEvent>() {
		@Override
		public ProInitiatedChangeLogEvent createFromParcel(Parcel source) {
			return new ProInitiatedChangeLogEvent(source);
		}

		@Override
		public ProInitiatedChangeLogEvent[] newArray(int size) {
			return new ProInitiatedChangeLogEvent[size];
		}
	};

	public ProInitiatedChangeLogEvent(){}
	
	public ProInitiatedChangeLogEvent(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
