// Stand-in for the Greystripe ad SDK (com.greystripe.android.sdk, served by no registry): plain, it has no
// ad ready and shows none, so the no-ad paths run. Only the members the vendored AdMarvel adapter calls.
package com.greystripe.android.sdk;

import android.content.Context;

public final class GSSDK {
    private static GSSDK sharedInstance;

    private GSSDK() {
    }

    public static GSSDK getSharedInstance() {
        return sharedInstance;
    }

    public static GSSDK initialize(Context context, String publisherId) {
        if (sharedInstance == null) {
            sharedInstance = new GSSDK();
        }
        return sharedInstance;
    }

    public boolean isAdReady() {
        return false;
    }

    public void displayAd(Context context) {
    }
}
