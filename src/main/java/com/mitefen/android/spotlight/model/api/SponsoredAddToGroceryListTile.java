/*
 * Turns a custom-format native ad into a sponsored tile that offers a grocery list item, building
 * on SponsoredDisplayTile. The constructor parses the item from the ad and uses the item's name as
 * the tile title. It rejects ads that lack a logo URL by throwing SponsoredAdException. The item
 * and the isAddedToGroceryList flag are parcelled after the parent's fields and read back in the
 * same order.
 */
package com.mitefen.android.spotlight.model.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.util.ui.Photo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class SponsoredAddToGroceryListTile extends SponsoredDisplayTile {

	public final GroceryListItem item;

	public boolean isAddedToGroceryList = false;

	@Override
	public String getShareUrl() {
		// Formats the web URL into the grocery_list_share_message string resource; without a web
		// URL there is nothing to share, and null is returned.
		return webUrl != null ? MiteFenApplication.getINSTANCE().getString(R.string.grocery_list_share_message, webUrl) : null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Photo getImage(int width, int height) {
		return getPhoto(width, height);
	}

	public SponsoredAddToGroceryListTile(NativeCustomFormatAd nativeCustomTemplateAd, Tile originalTile) throws AdvertisingUtils.SponsoredAdException {
		super(nativeCustomTemplateAd, originalTile);
		item = new GroceryListItem(nativeCustomTemplateAd);
		// Replaces any title set by the parent constructor with the item name.
		title = item.name;
		// The check runs after the item is parsed, so a missing logo URL aborts construction even
		// when the item itself parsed.
		if (TextUtils.isEmpty(AdvertisingUtils.INSTANCE.parseString(nativeCustomTemplateAd, "LogoUrl"))) {
			throw new AdvertisingUtils.SponsoredAdException("LogoUrl is required.", nativeCustomTemplateAd, "AdType");
		}

	}

	@Override
	public int getViewType() {
		return R.id.tile_sponsored_add_to_gl_list_item;
	}

	@Override
	public NativeAd getAd() {
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(item, 0);
		dest.writeByte(isAddedToGroceryList ? (byte)1 : (byte)0);
	}

	private SponsoredAddToGroceryListTile(Parcel in) {
		super(in);
		item = in.readParcelable(GroceryListItem.class.getClassLoader());
		isAddedToGroceryList = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SponsoredAddToGroceryListTile> CREATOR = new Parcelable.Creator<SponsoredAddToGroceryListTile>() {
		@Override
		public SponsoredAddToGroceryListTile createFromParcel(Parcel source) {
			return new SponsoredAddToGroceryListTile(source);
		}

		@Override
		public SponsoredAddToGroceryListTile[] newArray(int size) {
			return new SponsoredAddToGroceryListTile[size];
		}
	};
}
