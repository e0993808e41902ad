/*
 * Wraps a custom-format native ad as an autocomplete suggestion. The grocery item is built from
 * the ad's display-ad keys, and the "ImageUrl" value becomes the logo photo. The suggestion
 * accessors delegate to that item. Of the ad accessors, only getCustomTemplateAd returns
 * something, and the rest return null.
 */
package com.mitefen.android.grocerylist.model.api;

import androidx.annotation.NonNull;

import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.spotlight.model.api.SponsoredTileFactory;
import com.mitefen.android.util.ui.Photo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public class SponsoredAutocompleteSuggestion implements AutocompleteSuggestion, NativeAdvertisement {

    @NonNull public final GroceryListItem item;
    @NonNull public final NativeCustomFormatAd ad;
    @NonNull public final Photo image;

    public SponsoredAutocompleteSuggestion( @NonNull NativeCustomFormatAd ad )
            throws AdvertisingUtils.SponsoredAdException {
        // Passing true selects the plain keys ("Name", "Department" and so on), and an ad with no
        // name throws here.
        item = new GroceryListItem( ad, true );
        this.ad = ad;
        String imageUrl = AdvertisingUtils.INSTANCE.parseString( ad, "ImageUrl" );
        // Only a null URL takes the fallback, so an empty string still gets the logo dimensions.
        // The fallback is an empty 0 by 0 photo.
        if( imageUrl != null )
            image = new Photo( imageUrl, SponsoredTileFactory.CTA_LOGO_WIDTH, SponsoredTileFactory.CTA_LOGO_HEIGHT,
                               true );
        else {
            image = new Photo( "", 0, 0, true );
        }
    }

    // region AutocompleteSuggestion

    @Override
    public Long getId() {
        // The item built from an ad never has its id set, so this is 0 unless a caller sets it
        // later.
        return item.id;
    }

    @Override
    public String getName() {
        return item.name;
    }

    @Override
    public Photo getLogo() {
        return image;
    }

    @Override
    public String getTitle() {
        return item.name;
    }

    @Override
    public Photo getImage( final int width, final int height ) {
        // This resizes the shared image, so getLogo afterwards returns the same photo with these
        // dimensions.
        image.setDimensions( width, height );
        return image;
    }

    @Override
    public GroceryListItem toGroceryListItem() {
        return item;
    }

    // endregion

    // region NativeAdvertisement

    @Override
    public NativeCustomFormatAd getCustomTemplateAd() {
        return ad;
    }

    // completely unsupported accessors
    @Override
    public NativeAd getAd() {
        // None of these four accessors has an ad value behind it, so callers must expect null.
        return null;
    }

    @Override
    public String getAdvertiserText() {
        return null;
    }

    @Override
    public String getCallToAction() {
        return null;
    }

    @Override
    public String getShareUrl() {
        return null;
    }

    // endregion

}
