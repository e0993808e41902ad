/*
 * Wraps a Google Mobile Ads native ad as a spotlight content tile behind the NativeAdvertisement
 * interface, reading the headline, advertiser, call to action and first image straight from the
 * ad.
 */
package com.mitefen.android.spotlight.model.api;

import android.text.TextUtils;

import com.mitefen.android.R;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.util.ui.Photo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class NativeContentAdvertisementTile extends Tile implements NativeAdvertisement {


	public NativeAd ad;

	public Photo logo;

	@Override
	public int getViewType() {
		return R.id.tile_native_content_ad_list_item;
	}

	@Override
	public boolean isValid() {
		// ad is checked before getTitle, which dereferences it. A null headline makes getTitle
		// return an empty string, so such an ad is rejected.
		return super.isValid() && ad != null && !TextUtils.isEmpty(getTitle());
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
		return ad.getAdvertiser() != null ? ad.getAdvertiser().toString() : null;
	}

	@Override
	public Photo getImage(int width, int height) {
		// Throws if the ad has no images, since it takes the first entry.
		return new Photo(ad.getImages().get(0).getUri().toString(), width, height);
	}
}
