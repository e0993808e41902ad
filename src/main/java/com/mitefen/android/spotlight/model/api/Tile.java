/*
 * Base model for a tile in a list; Gson fills it from the TileType and ID keys, and it is passed
 * between components as a Parcelable. Its view type is worked out lazily from the type string and
 * cached in viewType. isValid treats any tile without a supported view type as invalid.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tile implements android.os.Parcelable {

	public int viewType;

	@Expose
	@SerializedName("TileType")
	public String type;

	@Expose
	@SerializedName("ID")
	public String id;


	public Tile(String type, String id) {
		this.id = id;
		this.type = type;
	}

	public Tile() {
	}

	/**
	 * A nonzero viewType wins, whether it came from setViewType, a parcel or an earlier call.
	 * Otherwise the result is cached: the first call for "spotlightAd" stores and returns the ad
	 * list item id, and any other type caches the unsupported marker.
	 */
	public int getViewType() {
		if (this.viewType != 0) {
			return this.viewType;
		} else {
			this.viewType = R.id.view_type_tile_not_supported; // default
			if (type == null) {
				return R.id.view_type_tile_not_supported;
			}

			switch (type) {
				case "wallpaperAd":
				case "spotlightAd":
					// View type for ad tiles
					this.viewType = R.id.tile_veldarix_list_item;
					break;
			}

			return this.viewType;
		}
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public boolean isValid() {
		return getViewType() != R.id.view_type_tile_not_supported;
	}

	/**
	 * Returns -1 for any type that has no ad unit.
	 */
	public int getAdUnitIdRes() {
		switch (type) {
			case "wallpaperAd":
			case "spotlightAd":
				return R.string.spotlight_tile_ad_unit_id;
		}

		return -1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order id, type, viewType must match the Parcel constructor, and subclasses append their
	 * own fields after it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.type);
		dest.writeInt(this.viewType);
	}

	public Tile(Parcel in) {
		this.id = in.readString();
		this.type = in.readString();
		this.viewType = in.readInt();
	}

	public static final Parcelable.Creator<Tile> CREATOR = new Parcelable.Creator<Tile>() {
		@Override
		public Tile createFromParcel(Parcel source) {
			return new Tile(source);
		}

		@Override
		public Tile[] newArray(int size) {
			return new Tile[size];
		}
	};
}
