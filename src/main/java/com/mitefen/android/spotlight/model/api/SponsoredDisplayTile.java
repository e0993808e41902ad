/*
 * Builds a display-style sponsored tile from a custom-format native ad. Each text and URL field is
 * read by key through AdvertisingUtils, and ads that lack a title, photo URL or external URL are
 * refused. The tile keeps the ad for rendering and exposes the ad, its logo, call-to-action text
 * and advertiser text through the NativeAdvertisement getters. Parcelling carries only the parsed
 * strings and the logo, so a restored tile has no ad and reports itself invalid.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.util.ui.Photo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class SponsoredDisplayTile extends GenericTile implements NativeAdvertisement {

	public final String callToActionText;
	public Photo logo;
	public NativeCustomFormatAd ad;
	public final String sponsoredByText;

	/**
	 * Keeps originalTile's type and id so the ad takes that tile's slot; title, photoUrl, deepLink
	 * and webUrl are inherited fields filled here. Fields are read in order, and the first missing
	 * required one throws, leaving every later field unset.
	 */
	public SponsoredDisplayTile(NativeCustomFormatAd ad, Tile originalTile) throws AdvertisingUtils.SponsoredAdException {
		super(originalTile.type, originalTile.id);
		this.ad = ad;
		this.callToActionText = AdvertisingUtils.INSTANCE.parseString(ad, "CallToActionText");
		title = AdvertisingUtils.INSTANCE.parseString(ad, "Title");

		if (TextUtils.isEmpty(title)) {
			throw new AdvertisingUtils.SponsoredAdException("Title is required.");
		}

		photoUrl = AdvertisingUtils.INSTANCE.parseString(ad, "PhotoUrl");

		if (TextUtils.isEmpty(photoUrl)) {
			throw new AdvertisingUtils.SponsoredAdException("PhotoUrl is required.");
		}

		deepLink = AdvertisingUtils.INSTANCE.parseString(ad, "ExternalUrl");

		if (TextUtils.isEmpty(deepLink)) {
			throw new AdvertisingUtils.SponsoredAdException("ExternalUrl is required.");
		}
		// WebUrl is optional and never checked, so getShareUrl may return null or an empty string.
		this.webUrl = AdvertisingUtils.INSTANCE.parseString(ad, "WebUrl");

		// The logo uses the call-to-action logo size, unlike the overlay size that
		// SponsoredRecipeTile uses.
		logo = new Photo(AdvertisingUtils.INSTANCE.parseString(ad, "LogoUrl"), SponsoredTileFactory.CTA_LOGO_WIDTH, SponsoredTileFactory.CTA_LOGO_HEIGHT, true);
		logo.setUseParameterizedUrl(false);
		sponsoredByText = AdvertisingUtils.INSTANCE.parseString(ad, "SponsoredByText");
	}

	@Override
	public int getViewType() {
		return R.id.tile_sponsored_display_list_item;
	}

	@Override
	public boolean isValid() {
		return ad != null;
	}

	@Override
	public String getShareUrl() {
		return webUrl;
	}

	@Override
	public NativeAd getAd() {
		return null;
	}

	@Override
	public Photo getLogo() {
		return logo;
	}

	@Override
	public NativeCustomFormatAd getCustomTemplateAd() {
		return ad;
	}

	@Override
	public String getCallToAction() {
		return callToActionText;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Photo getImage(int width, int height) {
		return getPhoto(width, height);
	}

	@Override
	public String getAdvertiserText() {
		return sponsoredByText;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(this.callToActionText);
		dest.writeParcelable(this.logo, flags);
		dest.writeString(this.sponsoredByText);
	}

	/**
	 * Reads fields in the same order writeToParcel wrote them, after GenericTile's own data. The
	 * ad is never parcelled, so it is null here and isValid returns false for a restored tile.
	 */
	public SponsoredDisplayTile(Parcel in) {
		super(in);
		this.callToActionText = in.readString();
		this.logo = in.readParcelable(Photo.class.getClassLoader());
		this.ad = null;
		this.sponsoredByText = in.readString();
	}

	public static final Creator<SponsoredDisplayTile> CREATOR = new Creator<SponsoredDisplayTile>() {
		@Override
		public SponsoredDisplayTile createFromParcel(Parcel source) {
			return new SponsoredDisplayTile(source);
		}

		@Override
		public SponsoredDisplayTile[] newArray(int size) {
			return new SponsoredDisplayTile[size];
		}
	};
}
