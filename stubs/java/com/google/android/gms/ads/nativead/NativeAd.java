// Stand-in for the Google Mobile Ads SDK, 20.x API (play-services-ads 20+ is not served; the served
// 19.x lacks admanager, nativead and LoadAdError): plain, it loads no ad. Every load reports "no fill"
// to the listener on the main thread, so the app's no-ad paths run.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract String getPrice();

    public abstract Double getStarRating();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
