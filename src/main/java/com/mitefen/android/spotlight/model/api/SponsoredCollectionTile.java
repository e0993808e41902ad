/*
 * Turns a custom-format native ad into a sponsored recipe collection tile that takes the place of
 * an existing tile. It copies that tile's type and id and builds the RecipeCollection from the ad.
 * The NativeAdvertisement getters are served from the collection and from two strings parsed from
 * the ad. Only the two strings are added to the parcel after the CollectionTile fields, so a
 * rebuilt tile has a null ad and fails isValid.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.util.ui.Photo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class SponsoredCollectionTile extends CollectionTile implements NativeAdvertisement {

	public final String callToActionText;

	public final String sponsoredByText;

	public NativeCustomFormatAd ad;

	@Override
	public String getShareUrl() {
		return recipeCollection.webUrl;
	}

	@Override
	public NativeCustomFormatAd getCustomTemplateAd() {
		return ad;
	}

	@Override
	public Photo getLogo() {
		return recipeCollection.getLogo();
	}

	@Override
	public String getCallToAction() {
		return callToActionText;
	}

	@Override
	public String getTitle() {
		return recipeCollection.title;
	}

	@Override
	public String getAdvertiserText() {
		return sponsoredByText;
	}

	@Override
	public NativeAd getAd() {
		return null;
	}

	@Override
	public Photo getImage(int width, int height) {
		return recipeCollection.getCollectionPhoto(width, height);
	}

	public SponsoredCollectionTile(NativeCustomFormatAd nativeCustomTemplateAd, Tile originalTile) throws AdvertisingUtils.SponsoredAdException {
		// Only the type and id of originalTile are carried over; its other content is replaced by
		// what the ad supplies.
		super(originalTile.type, originalTile.id);
		this.ad = nativeCustomTemplateAd;
		recipeCollection = new RecipeCollection(nativeCustomTemplateAd);
		// Parsed from named fields of the custom ad; these two values are the only extra state
		// this class writes to a parcel.
		callToActionText = AdvertisingUtils.INSTANCE.parseString(nativeCustomTemplateAd, "CallToActionText");
		sponsoredByText = AdvertisingUtils.INSTANCE.parseString(nativeCustomTemplateAd, "SponsoredByText");
	}

	@Override
	public boolean isValid() {
		// Checks ad first, so CollectionTile's checks run only for tiles that still hold the ad.
		return ad != null && super.isValid();
	}

	@Override
	public int getViewType() {
		return R.id.tile_sponsored_collection_list_item;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(callToActionText);
		dest.writeString(sponsoredByText);
	}

	private SponsoredCollectionTile(Parcel in) {
		super(in);
		callToActionText = in.readString();
		sponsoredByText = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SponsoredCollectionTile> CREATOR = new Parcelable.Creator<SponsoredCollectionTile>() {
		@Override
		public SponsoredCollectionTile createFromParcel(Parcel source) {
			return new SponsoredCollectionTile(source);
		}

		@Override
		public SponsoredCollectionTile[] newArray(int size) {
			return new SponsoredCollectionTile[size];
		}
	};
}
