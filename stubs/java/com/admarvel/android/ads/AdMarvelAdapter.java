// Stand-in for the AdMarvel ad SDK (com.admarvel.android.ads, served by no registry): plain, it loads no ad,
// so the app's no-ad paths run. Only the members the app and its vendored Greystripe adapter call.
package com.admarvel.android.ads;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/** What an ad network adapter gives the AdMarvel SDK; the SDK here never loads one. */
public abstract class AdMarvelAdapter {
    public abstract String getAdapterVersion();

    protected abstract String getAdnetworkSDKVersionInfo();

    protected abstract AdMarvelAd loadAd(AdMarvelAd configuration, AdMarvelXMLReader adRequest);

    protected abstract View requestNewAd(AdMarvelAdapterListener listener, Activity activity, AdMarvelAd configuration,
            Map<String, String> targeting, int layoutSizeId, int layoutTextFormatId);

    protected abstract void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener listener, Activity activity,
            AdMarvelAd configuration, Map<String, String> targeting, int layoutSizeId, int layoutTextFormatId);

    protected abstract void displayInterstitial(Activity activity, String sdkPubId);

    protected abstract void initialize(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> keys, AdMarvelInitializeListener listener);

    protected abstract void cleanupView(View view);

    protected abstract void uninitialize(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds);

    protected abstract void pause(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds);

    protected abstract void resume(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds);
}
