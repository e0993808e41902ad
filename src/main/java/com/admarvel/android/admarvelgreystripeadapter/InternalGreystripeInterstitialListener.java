package com.admarvel.android.admarvelgreystripeadapter;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;

/** Passes whether a Greystripe interstitial is ready on to AdMarvel for the ad it was asked for. */
class InternalGreystripeInterstitialListener {
	private final AdMarvelInterstitialAdapterListener listener;
	private final AdMarvelAd ad;

	InternalGreystripeInterstitialListener(AdMarvelInterstitialAdapterListener listener, AdMarvelAd ad) {
		this.listener = listener;
		this.ad = ad;
	}

	void onReceiveAd() {
		listener.onReceiveInterstitialAd(ad);
	}

	void onFailedToReceiveAd() {
		listener.onFailedToReceiveInterstitialAd(ad);
	}
}
