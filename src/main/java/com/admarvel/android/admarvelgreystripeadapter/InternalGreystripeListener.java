package com.admarvel.android.admarvelgreystripeadapter;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.greystripe.android.sdk.BannerListener;
import com.greystripe.android.sdk.BannerView;

/** Passes a Greystripe banner's outcome on to AdMarvel for the ad it was asked for. */
class InternalGreystripeListener implements BannerListener {
	private final AdMarvelAdapterListener listener;
	private final AdMarvelAd ad;

	InternalGreystripeListener(AdMarvelAdapterListener listener, AdMarvelAd ad) {
		this.listener = listener;
		this.ad = ad;
	}

	@Override
	public void onReceivedAd(BannerView view) {
		listener.onReceiveAd(ad);
	}

	@Override
	public void onFailedToReceiveAd(BannerView view) {
		listener.onFailedToReceiveAd(ad);
	}
}
