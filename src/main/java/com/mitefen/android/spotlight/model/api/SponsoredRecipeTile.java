/*
 * Wraps a custom-format native ad as a recipe tile. The ad's recipe fields are parsed into a
 * RecipeInfo, which then supplies the title, share URL and image, while the tile itself holds the
 * ad, its logo and the advertiser text. Validity needs both the live ad and RecipeTile's own
 * check. Parcelling keeps the logo and advertiser text but drops the ad.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;

import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.util.ui.Photo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class SponsoredRecipeTile extends RecipeTile implements NativeAdvertisement {

	public final NativeCustomFormatAd ad;
	public Photo logo;
	public final String sponsoredByText;

	/**
	 * Keeps the slot's type and id from originalTile. A SponsoredAdException thrown while building
	 * is not caught here; SponsoredTileFactory.create catches it and returns null.
	 */
	public SponsoredRecipeTile(NativeCustomFormatAd ad, Tile originalTile) throws AdvertisingUtils.SponsoredAdException {
		super(originalTile.type, originalTile.id);

		recipeInfo = new RecipeInfo(ad, "AdType");

		this.ad = ad;
		// Uses the overlay logo size from SponsoredTileFactory rather than the call-to-action
		// size.
		logo = new Photo(AdvertisingUtils.INSTANCE.parseString(ad, "LogoUrl"), SponsoredTileFactory.LOGO_WIDTH, SponsoredTileFactory.LOGO_HEIGHT, true);
		logo.setUseParameterizedUrl(false);
		sponsoredByText = AdvertisingUtils.INSTANCE.parseString(ad, "SponsoredByText");
	}

	@Override
	public NativeAd getAd() {
		return null;
	}

	@Override
	public String getShareUrl() {
		return recipeInfo.getShareUrl();
	}

	@Override
	public int getViewType() {
		return R.id.tile_sponsored_recipe_list_item;
	}

	/**
	 * This tile parses no call-to-action text from the ad, so the method always returns null.
	 */
	@Override
	public String getCallToAction() {
		return null;
	}

	@Override
	public String getTitle() {
		return recipeInfo.getTitle();
	}

	@Override
	public Photo getImage(int width, int height) {
		return recipeInfo.getPhoto(width, height);
	}

	@Override
	public String getAdvertiserText() {
		return sponsoredByText;
	}

	@Override
	public NativeCustomFormatAd getCustomTemplateAd() {
		return ad;
	}

	@Override
	public Photo getLogo() {
		return logo;
	}

	@Override
	public boolean isValid() {
		return ad != null && super.isValid();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(this.logo, flags);
		dest.writeString(this.sponsoredByText);
	}

	/**
	 * Private because instances are restored only through CREATOR. It reads in writeToParcel's
	 * order and leaves ad null, so isValid is false afterwards.
	 */
	private SponsoredRecipeTile(Parcel in) {
		super(in);
		this.logo = in.readParcelable(Photo.class.getClassLoader());
		this.sponsoredByText = in.readString();
		ad = null;
	}

	public static final Creator<SponsoredRecipeTile> CREATOR = new Creator<SponsoredRecipeTile>() {
		@Override
		public SponsoredRecipeTile createFromParcel(Parcel source) {
			return new SponsoredRecipeTile(source);
		}

		@Override
		public SponsoredRecipeTile[] newArray(int size) {
			return new SponsoredRecipeTile[size];
		}
	};
}
