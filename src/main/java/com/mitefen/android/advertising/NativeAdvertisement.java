/*
 * Contract for native ad content: title, advertiser text, call to action, share link, a sized
 * image and a logo. It also exposes the underlying Google Mobile Ads object, either a standard
 * native ad or a custom format ad.
 */
package com.mitefen.android.advertising;

import com.mitefen.android.util.ui.Photo;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * Interface for native ads.
 */
public interface NativeAdvertisement {

    String getTitle();

    Photo getImage(int width, int height);

    String getAdvertiserText();

    String getCallToAction();

    String getShareUrl();

    Photo getLogo();

    NativeAd getAd();

    NativeCustomFormatAd getCustomTemplateAd();
}
