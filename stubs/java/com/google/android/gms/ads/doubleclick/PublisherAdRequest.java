// Stand-in for the old Google Mobile Ads API (DFP doubleclick classes and AdMob network extras, gone from
// every served play-services-ads): plain, it loads no ad. Every load reports "no fill" to the listener on
// the main thread, so the older screens' no-ad paths run.
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtras(NetworkExtras extras) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
