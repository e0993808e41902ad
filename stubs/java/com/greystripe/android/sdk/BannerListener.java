// Stand-in for the Greystripe ad SDK (com.greystripe.android.sdk, served by no registry): plain, it has no
// ad ready and shows none, so the no-ad paths run. Only the members the vendored AdMarvel adapter calls.
package com.greystripe.android.sdk;

public interface BannerListener {
    void onReceivedAd(BannerView view);

    void onFailedToReceiveAd(BannerView view);
}
