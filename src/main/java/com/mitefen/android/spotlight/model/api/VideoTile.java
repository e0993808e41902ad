/*
 * Video tile that Gson fills from the same recipe and promo keys as the home variant, plus
 * IsPrimaryVideo, and that is parcelled field by field after Tile's data. Unlike the home variant,
 * it keeps Tile's type-based view type. Its nullable isPrimary flag is packed into a single byte.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoTile extends Tile {

	@Expose
	@SerializedName("RecipeId")
	public Integer recipeId;

	@Expose
	@SerializedName("RecipeTitle")
	public String title;

	/**
	 * Boxed, unlike VideoHomeTile's primitive rating, so a missing value stays null after Gson.
	 */
	@Expose
	@SerializedName("RecipeStarRating")
	public Double starRating;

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

	@Expose
	@SerializedName("IsPrimaryVideo")
	public Boolean isPrimary;

	/**
	 * Tile's check applies unchanged: the tile is valid when a nonzero viewType is already set and
	 * differs from the unsupported marker, or when the type is "wallpaperAd" or "spotlightAd".
	 */
	@Override
	public boolean isValid() {
		return super.isValid();
	}

	public VideoTile(Parcel in) {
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
		// 0 = null, 1 = true, 2 = false
		byte tmpIsPrimary = in.readByte();
		this.isPrimary = tmpIsPrimary == 0 ? null : tmpIsPrimary == 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(this.recipeId);
		dest.writeString(this.title);
		dest.writeDouble(this.starRating);
		dest.writeInt(this.reviewCount);
		dest.writeString(this.videoId);
		dest.writeString(this.promoTitle);
		dest.writeString(this.promoSubTitle);
		dest.writeString(this.mediaId);
		dest.writeString(this.thumbnailUrl);
		// Uses the same byte code that the Parcel constructor reads back. This write must stay
		// last to match that read order.
		dest.writeByte((byte) (this.isPrimary == null ? 0 : this.isPrimary ? 1 : 2));
	}

	public static final Parcelable.Creator<VideoTile> CREATOR = new Parcelable.Creator<VideoTile>() {
		@Override
		public VideoTile createFromParcel(Parcel source) {
			return new VideoTile(source);
		}

		@Override
		public VideoTile[] newArray(int size) {
			return new VideoTile[size];
		}
	};
}
