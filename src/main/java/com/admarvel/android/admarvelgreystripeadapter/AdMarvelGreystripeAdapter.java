/*
 * Connects the AdMarvel ad layer to the Greystripe SDK for banner and interstitial ads. loadAd
 * copies the publisher id and test flag from the parsed ad XML into the ad configuration, and
 * marks it as an error when the id is absent. requestNewAd and requestIntersitialNewAd use the
 * process-wide GSSDK shared instance, initializing it with that publisher id only if none exists
 * yet. Each request wraps the AdMarvel listener in an internal listener kept in a field, and
 * reports failure through it when the SDK is missing or has no ad ready. displayInterstitial later
 * shows the ready ad through the same shared instance, and initialize can create that instance
 * ahead of time.
 */
package com.admarvel.android.admarvelgreystripeadapter;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelAdapter;
import com.admarvel.android.ads.AdMarvelAdapterListener;
import com.admarvel.android.ads.AdMarvelInitializeListener;
import com.admarvel.android.ads.AdMarvelInterstitialAdapterListener;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelXMLElement;
import com.admarvel.android.ads.AdMarvelXMLReader;
import com.greystripe.android.sdk.BannerView;
import com.greystripe.android.sdk.GSSDK;

import java.util.Iterator;
import java.util.Map;

public class AdMarvelGreystripeAdapter extends AdMarvelAdapter {
	/**
	 * Replaced on every banner request and registered on that request's BannerView.
	 */
	private InternalGreystripeListener internalGreystripeListener;
	/**
	 * Replaced on every interstitial request; it reports the ready or failed outcome straight
	 * away.
	 */
	private InternalGreystripeInterstitialListener internalGreystripeInterstitialListener;
	
	public String getAdapterVersion() {
		return Version.ADAPTER_VERSION;
	}

	protected String getAdnetworkSDKVersionInfo() {
		return "admarvel_version: " + Version.ADAPTER_VERSION + "; " + 
				"greystripe_sdk_version: " + getAdNetworkSDKVersion() + "; " + 
				"date: " + getAdNetworkSDKDate();
	}
	
	private String getAdNetworkSDKVersion() {
		return "1.6.1";
	}
	
	private String getAdNetworkSDKDate() {
		return "N/A";
	}


	/**
	 * Reads only the root element's attributes. A missing or empty pubid turns the configuration
	 * into an error with code 306, but the test flag is still set and the same object is returned.
	 */
	protected AdMarvelAd loadAd(AdMarvelAd currentAdNetworkConfiguration, AdMarvelXMLReader adRequest){
		
		AdMarvelXMLElement adXMLElement = adRequest.getParsedXMLData();
		
		String pubid = (String) adXMLElement.getAttributes().get("pubid");
		if(pubid != null && pubid.length() > 0){
			currentAdNetworkConfiguration.setPubId(pubid);
		}
		else{
			currentAdNetworkConfiguration.setAdType(AdMarvelAd.AdType.ERROR);
			currentAdNetworkConfiguration.setErrorCode(306);
			currentAdNetworkConfiguration.setErrorReason("Missing SDK publisher id");
		}
		
		String test = (String) adXMLElement.getAttributes().get("test");
		// The check ignores case, so "TRUE" or "True" turn on test mode; any other value, or a
		// missing attribute, sets it to false.
		if(test != null && test.equalsIgnoreCase("true")){
			currentAdNetworkConfiguration.setTest(true);
		}
		else{
			currentAdNetworkConfiguration.setTest(false);
		}
		
		return currentAdNetworkConfiguration;
		
	}
	
	@Override
	protected View requestNewAd(
			AdMarvelAdapterListener adMarvelAdapterListener,
			Activity activityRef, AdMarvelAd currentAdNetworkConfiguration,
			Map<String, String> targettingParameters, int adMarvelLayoutSizeId,
			int adMarvelLayoutTextFormatId) {
		
		// Created before any checks so that every failure below can be reported through it.
		internalGreystripeListener = new InternalGreystripeListener(adMarvelAdapterListener, currentAdNetworkConfiguration);
		
		BannerView bannerView = new BannerView(activityRef);
		GSSDK sdk = GSSDK.getSharedInstance();	
		// Initializes only when no shared instance exists. If initialize throws, sdk stays null
		// and the failure callback is made before null is returned.
		if(sdk == null){
			try {
				sdk = GSSDK.initialize(activityRef, currentAdNetworkConfiguration.getPubId());
			}
			catch (Exception e) {
			}
		}

		// A missing SDK and an SDK with no ad ready both give the same failure callback and a null
		// view.
		if(sdk == null){
			internalGreystripeListener.onFailedToReceiveAd(bannerView);
			return null;
		}
		else if (!sdk.isAdReady()) {
			internalGreystripeListener.onFailedToReceiveAd(bannerView);
			return null;
		}
		
		// LayoutParams with int arguments takes raw pixels, so the banner is 320 by 48 pixels
		// whatever the screen density.
		bannerView.setLayoutParams(new LinearLayout.LayoutParams(320, 48));
		// The listener is registered before refresh() so it is in place when the refresh starts.
		bannerView.addListener(internalGreystripeListener);
		bannerView.refresh();
		
		return bannerView;
	}

	@Override
	protected void requestIntersitialNewAd(AdMarvelInterstitialAdapterListener adMarvelInterstitialAdapterListener, Activity activityRef,
			AdMarvelAd currentAdNetworkConfiguration,
			Map<String, String> targettingParameters, int adMarvelLayoutSizeId,
			int adMarvelLayoutTextFormatId) {
		
		internalGreystripeInterstitialListener = new InternalGreystripeInterstitialListener(adMarvelInterstitialAdapterListener, currentAdNetworkConfiguration);
		
		// Uses the same lazy set-up as the banner path, so banner and interstitial requests share
		// one GSSDK instance.
		GSSDK sdk = GSSDK.getSharedInstance();	
		if(sdk == null){
			try {
				sdk = GSSDK.initialize(activityRef, currentAdNetworkConfiguration.getPubId());
			}
			catch (Exception e) {
			}
		}

		// No view is produced; the result goes only through the listener: onFailedToReceiveAd when
		// the SDK is missing or not ready, otherwise onReceiveAd.
		if(sdk == null){
			internalGreystripeInterstitialListener.onFailedToReceiveAd();
		}
		else if (!sdk.isAdReady()) {
			internalGreystripeInterstitialListener.onFailedToReceiveAd();
		}
		else
		{
			internalGreystripeInterstitialListener.onReceiveAd();
		}
		
	}
	
	@Override
	protected void displayInterstitial(Activity activityRef,String sdkPubId) {
		try {
			GSSDK sdk = GSSDK.getSharedInstance();
			if(sdk != null && sdk.isAdReady()){
				sdk.displayAd(activityRef);
			}
		} catch (Exception e) {
			Log.e("admarvel", Log.getStackTraceString(e));
		}
	}

	@Override
	protected void initialize(Activity activityref, Map<AdMarvelUtils.SDKAdNetwork, String> keys, AdMarvelInitializeListener listener) {
		try {
			// Only the GREYSTRIPE entry is acted on. onInitialized is called even when a shared
			// instance already existed.
			if (keys != null && keys.size() > 0) {
				Iterator<Map.Entry<AdMarvelUtils.SDKAdNetwork, String>> it = keys.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<AdMarvelUtils.SDKAdNetwork, String> pairs = it.next();
					if (pairs.getKey().equals(AdMarvelUtils.SDKAdNetwork.GREYSTRIPE)) {
						String pubid = pairs.getValue();
				
						GSSDK sdk = GSSDK.getSharedInstance();
						if (sdk == null){
							// If this throws, the catch below logs the error and the listener is
							// not called.
							sdk = GSSDK.initialize(activityref, pubid);
						}
						if(listener != null){
							listener.onInitialized(AdMarvelUtils.SDKAdNetwork.GREYSTRIPE);
						}						
					}
				}
			}
		} catch (Exception ex) {
			Log.e("admarvel", Log.getStackTraceString(ex));
		}		
	}
	
	/**
	 * No per-view, uninitialize, pause or resume work is done for this network.
	 */
	@Override
	protected void cleanupView(View view) {
		
	}
	
	@Override
	protected void uninitialize(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds) {
		
	}
	
	@Override
	protected void pause(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds) {
		
	}

	@Override
	protected void resume(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds) {
		
	}
}
