/*
 * Change-log event with no fields of its own; consuming it starts UserProfileJobIntentService with
 * the application instance to refresh the user's profile.
 */
package com.mitefen.android.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.authentication.model.service.UserProfileJobIntentService;

class ProExpiredChangeLogEvent extends ChangeLogEvent {
	public static final Parcelable.Creator<ProExpiredChangeLogEvent> CREATOR = new Parcelable.Creator<ProExpiredChangeLogEvent>() {
		@Override
		public ProExpiredChangeLogEvent createFromParcel(Parcel source) {
			return new ProExpiredChangeLogEvent(source);
		}

		@Override
		public ProExpiredChangeLogEvent[] newArray(int size) {
			return new ProExpiredChangeLogEvent[size];
		}
	};

	public ProExpiredChangeLogEvent(){}
	
	@Override
	public void consume() {
		UserProfileJobIntentService.startServiceToUpdateUserProfile(MiteFenApplication.getINSTANCE());
	}

	/**
	 * Nothing beyond the base fields is parcelled, so reading just delegates to ChangeLogEvent.
	 */
	public ProExpiredChangeLogEvent(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
