/*
 * Wraps a Google Mobile Ads native ad as a spotlight tile and exposes it through the
 * NativeAdvertisement interface. Headline, call to action and image are read live from the ad,
 * while the share URL, advertiser text and custom-format ad are always null. Only the base Tile
 * fields and the logo go into a parcel, so a rebuilt tile has a null ad and fails isValid until
 * one is set again.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.util.ui.Photo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeAppInstallAdvertisementTile extends Tile implements NativeAdvertisement {

	public NativeAd ad;

	public final Photo logo;

	@Override
	public int getViewType() {
		return R.id.tile_native_app_install_ad_list_item;
	}

	@Override
	public boolean isValid() {
		return super.isValid() && ad != null;
	}

	@Override
	public Photo getLogo() {
		return logo;
	}

	@Override
	public NativeAd getAd() {
		return ad;
	}

	@Override
	public NativeCustomFormatAd getCustomTemplateAd() {
		return null;
	}

	@Override
	public String getCallToAction() {
		// Dereferences ad, so this and the other ad-backed getters need a tile that passes
		// isValid.
		return ad.getCallToAction() != null ? ad.getCallToAction().toString() : null;
	}

	@Override
	public String getShareUrl() {
		return null;
	}

	@Override
	public String getTitle() {
		return ad.getHeadline() != null ? ad.getHeadline().toString() : "";
	}

	@Override
	public String getAdvertiserText() {
		return null;
	}

	@Override
	public Photo getImage(int width, int height) {
		// Expects the ad to hold at least one image, since get(0) throws on an empty list; a new
		// Photo is made on every call.
		return new Photo(ad.getImages().get(0).getUri().toString(), width, height);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(logo, flags);
	}

	private NativeAppInstallAdvertisementTile(Parcel in) {
		super(in);
		logo = in.readParcelable(Photo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<NativeAppInstallAdvertisementTile> CREATOR = new Parcelable.Creator<NativeAppInstallAdvertisementTile>() {
		@Override
		public NativeAppInstallAdvertisementTile createFromParcel(Parcel source) {
			return new NativeAppInstallAdvertisementTile(source);
		}

		@Override
		public NativeAppInstallAdvertisementTile[] newArray(int size) {
			return new NativeAppInstallAdvertisementTile[size];
		}
	};
}
