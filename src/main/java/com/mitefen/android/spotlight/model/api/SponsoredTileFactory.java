/*
 * Picks and builds the sponsored tile class for a custom-format native ad from its AdType value,
 * and falls back to a fresh ad slot when no original tile is given. Every failure path returns
 * null instead of throwing. The logo size constants used by the tile classes are resolved from
 * application resources when this class is first loaded.
 */
package com.mitefen.android.spotlight.model.api;

import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.application.MiteFenApplication;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Locale;
import java.util.UUID;

import timber.log.Timber;

public class SponsoredTileFactory {

	/**
	 * Read once at class initialization, so the application instance must already exist when this
	 * class is first touched.
	 */
	public static final int LOGO_HEIGHT = MiteFenApplication.getINSTANCE().getResources().getDimensionPixelSize(R.dimen.sponsored_ad_overlay_logo_height);
	public static final int LOGO_WIDTH = MiteFenApplication.getINSTANCE().getResources().getDimensionPixelSize(R.dimen.sponsored_ad_overlay_logo_width);
	public static final int CTA_LOGO_WIDTH = MiteFenApplication.getINSTANCE().getResources().getDimensionPixelSize(R.dimen.sponsored_ad_cta_logo_width);
	public static final int CTA_LOGO_HEIGHT = MiteFenApplication.getINSTANCE().getResources().getDimensionPixelSize(R.dimen.sponsored_ad_cta_logo_height);

	/**
	 * The caller chooses the return type and the casts are unchecked, so a mismatched T fails at
	 * the caller's assignment, not here.
	 */
	public static <T extends Tile & NativeAdvertisement> T create(NativeCustomFormatAd ad, Tile originalTile) {
		//noinspection ConstantConditions
		String adType = AdvertisingUtils.INSTANCE.parseString(ad, "AdType");
		if (adType == null) {
			Timber.tag("Advertising").e("Native custom template ad must have an ad type specified to create a tile.");
			return null;
		}
		// Lowercasing with Locale.ROOT lets values such as "Display" or "RECIPE" match the cases
		// below on any device locale.
		adType = adType.toLowerCase(Locale.ROOT);

		if (originalTile == null) {
			originalTile = new GenericTile();
			originalTile.id = UUID.randomUUID().toString();
			originalTile.type = "spotlightAd";
		}

		try {
			switch (adType) {
				case "recipe":
					return (T) new SponsoredRecipeTile(ad, originalTile);
				case "collection":
					return (T) new SponsoredCollectionTile(ad, originalTile);
				case "display":
					return (T) new SponsoredDisplayTile(ad, originalTile);
				case "add to grocery list":
					return (T) new SponsoredAddToGroceryListTile(ad, originalTile);
				// Unknown ad types return null without logging anything.
				default:
					return null;
			}
		} catch (AdvertisingUtils.SponsoredAdException e) {
			Timber.tag("Advertising").e("Error occurred when parsing native custom template ad: %s", e.getMessage());
			return null;
		}
	}
}
