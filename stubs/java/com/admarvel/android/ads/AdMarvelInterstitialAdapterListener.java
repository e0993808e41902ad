// Stand-in for the AdMarvel ad SDK (com.admarvel.android.ads, served by no registry): plain, it loads no ad,
// so the app's no-ad paths run. Only the members the app and its vendored Greystripe adapter call.
package com.admarvel.android.ads;

public interface AdMarvelInterstitialAdapterListener {
    void onReceiveInterstitialAd(AdMarvelAd ad);

    void onFailedToReceiveInterstitialAd(AdMarvelAd ad);
}
