/*
 * Models a social activity tile: who did what and when, plus a seen flag. It is read from JSON by
 * Gson and parcelled after the base Tile fields. isValid requires a date, an actor and non-empty
 * action text on top of the base checks.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.social.UserSnapshot;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class SocialTile extends Tile {

	@Expose
	@SerializedName("ActivityID")
	private String activityId;

	@Expose
	@SerializedName("ActionText")
	public String actionText;

	@Expose
	@SerializedName("Actor")
	public UserSnapshot actor;

	@Expose
	@SerializedName("Date")
	public DateTime actionDate;

	@Expose
	@SerializedName("Seen")
	private boolean seen;

	public SocialTile() {
	}


	@Override
	public boolean isValid() {
		return super.isValid() && actionDate != null && actor != null && !TextUtils.isEmpty(actionText);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// -1 marks a missing date
		dest.writeLong(actionDate != null ? actionDate.toDate().getTime() : -1);
		dest.writeParcelable(actor, 0);
		dest.writeString(actionText);
		dest.writeByte(seen ? (byte)1 : (byte)0);
	}

	public SocialTile(Parcel in) {
		super(in);
		long tmpActionDate = in.readLong();
		// Turns the epoch milliseconds back into a DateTime and the -1 sentinel back into null;
		// the rebuilt DateTime uses the reading process's default time zone, since only the
		// instant was written.
		actionDate = tmpActionDate != -1 ? new DateTime(tmpActionDate) : null;
		actor = in.readParcelable(UserSnapshot.class.getClassLoader());
		actionText = in.readString();
		// Any non-zero byte reads as true, mirroring the 1 or 0 written for seen.
		seen = (in.readByte() != 0);
	}

	@Override
	public int getViewType() {
		return R.id.tile_social_list_item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SocialTile> CREATOR = new Parcelable.Creator<SocialTile>() {
		@Override
		public SocialTile createFromParcel(Parcel source) {
			return new SocialTile(source);
		}

		@Override
		public SocialTile[] newArray(int size) {
			return new SocialTile[size];
		}
	};
}
