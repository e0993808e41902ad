// Stand-in for the old Google Mobile Ads API (DFP doubleclick classes and AdMob network extras, gone from
// every served play-services-ads): plain, it loads no ad. Every load reports "no fill" to the listener on
// the main thread, so the older screens' no-ad paths run.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {
    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
