/*
 * Video promotion tile for the home list. Gson fills it from the Recipe*, VidId, Promo*, MediaId
 * and ThumbnailUrl keys, and it is parcelled between components. Its view type is fixed rather
 * than derived from the tile type. The parcel layout appends its fields after Tile's in one fixed
 * order.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoHomeTile extends Tile {

	@Expose
	@SerializedName("RecipeId")
	public Integer recipeId;

	@Expose
	@SerializedName("RecipeTitle")
	public String title;

	@Expose
	@SerializedName("RecipeStarRating")
	public double starRating;

	@Expose
	@SerializedName("RecipeReviewCount")
	public Integer reviewCount;

	@Expose
	@SerializedName("VidId")
	public String videoId;

	@Expose
	@SerializedName("PromoTitle")
	public String promoTitle;

	@Expose
	@SerializedName("PromoSubTitle")
	public String promoSubTitle;

	@Expose
	@SerializedName("MediaId")
	public String mediaId;

	@Expose
	@SerializedName("ThumbnailUrl")
	public String thumbnailUrl;

	/**
	 * getViewType is overridden with a fixed id, so Tile's check compares that id with the
	 * unsupported marker instead of looking at the type.
	 */
	@Override
	public boolean isValid() {
		return super.isValid();
	}

	@Override
	public int getViewType() {
		return R.id.tile_video_list_item;
	}

	public String getFileFromMediaId() {
		return mediaId;
	}

	/**
	 * Reads in exactly the order writeToParcel writes; recipeId and reviewCount travel as plain
	 * ints.
	 */
	public VideoHomeTile(Parcel in) {
		super(in);
		this.recipeId = in.readInt();
		this.title = in.readString();
		this.starRating = in.readDouble();
		this.reviewCount = in.readInt();
		this.videoId = in.readString();
		this.promoTitle = in.readString();
		this.promoSubTitle = in.readString();
		this.mediaId = in.readString();
		this.thumbnailUrl = in.readString();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeInt(this.recipeId);
		parcel.writeString(this.title);
		parcel.writeDouble(this.starRating);
		parcel.writeInt(this.reviewCount);
		parcel.writeString(this.videoId);
		parcel.writeString(this.promoTitle);
		parcel.writeString(this.promoSubTitle);
		parcel.writeString(this.mediaId);
		parcel.writeString(this.thumbnailUrl);
	}

	public static final Parcelable.Creator<VideoHomeTile> CREATOR = new Parcelable.Creator<VideoHomeTile>() {
		@Override
		public VideoHomeTile createFromParcel(Parcel parcel) {
			return new VideoHomeTile(parcel);
		}

		@Override
		public VideoHomeTile[] newArray(int size) {
			return new VideoHomeTile[size];
		}


	};
}
