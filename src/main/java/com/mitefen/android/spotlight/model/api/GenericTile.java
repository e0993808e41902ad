/*
 * Models a generic promotional tile with a photo that links either into the app or out to a web
 * page. getDeeplinkIntent builds and caches the Intent to open. It first asks IntentParser to map
 * the link to an in-app screen and otherwise points a WebViewActivity at it. isValid depends on
 * that Intent, so validating a tile also builds it. getPhoto likewise creates one Photo and
 * afterwards only resizes it. Both cached objects are parcelled with the text fields, so they
 * survive a round trip.
 */
package com.mitefen.android.spotlight.model.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.WebViewActivity;
import com.mitefen.android.util.intent.IntentParser;
import com.mitefen.android.util.ui.Photo;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GenericTile extends Tile {

	@Expose
	@SerializedName("MobileUrl")
	public String deepLink;

	@Expose
	@SerializedName("PhotoUrl")
	public String photoUrl;

	@Expose
	@SerializedName("Title")
	public String title;

	@Expose
	@SerializedName("Description")
	private String description;

	@Expose
	@SerializedName("WebUrl")
	public String webUrl;

	public Intent deeplinkIntent;

	public Photo photo;

	/**
	 * Returns the cached Intent if there is one. Otherwise it builds one only when at least one of
	 * the two links is non-empty, and returns null when both are empty. The mobile link wins over
	 * the web link: with both set, only the mobile link is parsed.
	 */
	public Intent getDeeplinkIntent() {
		if (deeplinkIntent == null && (!TextUtils.isEmpty(deepLink) || !TextUtils.isEmpty(webUrl))) {
			String parseUrl = !TextUtils.isEmpty(deepLink) ? deepLink : webUrl;
			deeplinkIntent = IntentParser.parseMiteFenUri(MiteFenApplication.getINSTANCE(), Uri.parse(parseUrl),
					"Spotlight");
			if (deeplinkIntent == null) {
				// Not an in-app link: fall back to opening it in a web view
				deeplinkIntent = new Intent(MiteFenApplication.getINSTANCE(), WebViewActivity.class);
				deeplinkIntent.putExtra("Title", title);
				deeplinkIntent.putExtra("AnalyticsScreenName", title);
				deeplinkIntent.setData(Uri.parse(parseUrl));
			}
		}
		return deeplinkIntent;
	}


	public GenericTile(String type, String id) {
		super(type, id);
	}

	public GenericTile() {
	}

	@Override
	public int getViewType() {
		return R.id.tile_generic_list_item;
	}

	@Override
	public boolean isValid() {
		return super.isValid() && getDeeplinkIntent() != null && !TextUtils.isEmpty(photoUrl);
	}

	/**
	 * The Photo is created on the first call; later calls keep the same object and only change its
	 * dimensions, so every caller shares one instance.
	 */
	public Photo getPhoto(int width, int height) {
		if (photo == null) {
			photo = new Photo(photoUrl, width, height, true);
			photo.setStrategy(DiskCacheStrategy.SOURCE);
		} else {
			photo.setDimensions(width, height);
		}
		return photo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(deepLink);
		dest.writeString(photoUrl);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(webUrl);
		// Written after the text fields, matching the read order in the Parcel constructor.
		dest.writeParcelable(deeplinkIntent, flags);
		dest.writeParcelable(photo, flags);
	}

	public GenericTile(Parcel in) {
		super(in);
		deepLink = in.readString();
		photoUrl = in.readString();
		title = in.readString();
		description = in.readString();
		webUrl = in.readString();
		deeplinkIntent = in.readParcelable(Intent.class.getClassLoader());
		photo = in.readParcelable(Photo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<GenericTile> CREATOR = new Parcelable.Creator<GenericTile>() {
		@Override
		public GenericTile createFromParcel(Parcel source) {
			return new GenericTile(source);
		}

		@Override
		public GenericTile[] newArray(int size) {
			return new GenericTile[size];
		}
	};
}
