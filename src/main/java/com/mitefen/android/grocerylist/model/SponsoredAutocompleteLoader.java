/*
 * Extends ingredient autocomplete with sponsored suggestions taken from custom-format native ads.
 * Each data load starts the ingredient query and then a chain of ad requests, one at a time, where
 * each load or failure decrements pendingAds and may start the next. Each new sponsored name
 * rebuilds and delivers the combined list, sponsored entries first; a repeated name or a failed
 * request stops the chain.
 */
package com.mitefen.android.grocerylist.model;

import android.content.Context;

import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.grocerylist.model.api.SponsoredAutocompleteSuggestion;
import com.mitefen.android.util.loader.CatchableValue;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;

public class SponsoredAutocompleteLoader extends AutocompleteLoader {
    public final String adUnitId = AdvertisingUtils.getAdUnitId(R.string.grocery_list_autosuggest_ad_unit_id);
    /**
     * Initializers run after the super constructor, so getContext() already returns the context
     * passed in.
     */
    public final String customTemplateId = getContext().getString(R.string.dfp_smb_sponsored_autosuggest_native_ad_format_id);
    /**
     * Keyed by suggestion name, so an ad with an already seen name replaces the earlier entry.
     */
    public HashMap<String, SponsoredAutocompleteSuggestion> sponsoredAutocompleteSuggestions;
    /**
     * Starts true; cleared by a duplicate name or a failed request, after which completions no
     * longer request another ad.
     */
    public final AtomicBoolean loadMoreAds = new AtomicBoolean(true);
    /**
     * Requests still allowed in the current chain, set from remote config when a load starts.
     */
    public int pendingAds;

    public SponsoredAutocompleteLoader(Context context) {
        super(context);
    }

    @Override
    public void loadData() {
        super.loadData();

        loadSponsoredItems();
    }

    public final void loadSponsoredItems() {
        // Casting truncates the configured double, so 2.9 allows two requests and zero or less
        // allows none.
        pendingAds = (int) MiteFenApplication.getRemoteConfig().getDouble("autosuggest_sponsorship_request_count");

        if (pendingAds > 0) {
            loadSingleAd();
        }
    }

    public final void loadSingleAd() {
        Timber.tag("Advertising").i("Requesting autocomplete ad; ad unit ID: %1$s, custom template ID: %2$s", adUnitId, customTemplateId);
        AdLoader adLoader = new AdLoader.Builder(getContext(), adUnitId)
                .forCustomFormatAd(customTemplateId, ad -> {
                    try {
                        SponsoredAutocompleteSuggestion suggestion = new SponsoredAutocompleteSuggestion(ad);

                        if (sponsoredAutocompleteSuggestions == null) {
                            sponsoredAutocompleteSuggestions = new HashMap<>();
                        }

                        // put returns null only for a new name, which triggers a fresh delivery; a
                        // repeat name keeps the new ad but stops the chain.
                        if (sponsoredAutocompleteSuggestions.put(suggestion.getName(), suggestion) == null) {
                            generateSuggestionsList();
                        } else {
                            loadMoreAds.set(false);
                        }
                    } catch (AdvertisingUtils.SponsoredAdException e) {
                        // An unusable sponsored ad is skipped.
                    }
                }, (ad, s) -> { })
                .withAdListener(new AdListener() {

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);

                        // Set before onAdRequestCompleted so the failed request ends the chain.
                        loadMoreAds.set(false);

                        onAdRequestCompleted();

                        AdvertisingUtils.INSTANCE.logError(loadAdError.getCode(), adUnitId, customTemplateId);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();

                        onAdRequestCompleted();

                        // pendingAds has already been decremented here, so the log shows the
                        // requests left.
                        Timber.tag("Advertising").i("Native autocomplete ad loaded; %d remaining", pendingAds);
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder()
                        .setReturnUrlsForImageAssets(true)
                        .build())
                .build();

        adLoader.loadAd(AdvertisingUtils.INSTANCE.getAdRequest());
    }

    public final void onAdRequestCompleted() {
        // Another ad is requested only while this counter stays above zero, more ads are still
        // allowed, and fewer distinct sponsored names exist than the configured count. For
        // example, with a count of 3 and 2 names, one more ad is requested.
        pendingAds--;
        if (pendingAds > 0 && loadMoreAds.get()) {
            if (sponsoredAutocompleteSuggestions == null ||
                    sponsoredAutocompleteSuggestions.size() < MiteFenApplication.getRemoteConfig().getDouble("autosuggest_sponsorship_request_count")) {
                loadSingleAd();
            }
        }
    }

    @Override
    public synchronized void generateSuggestionsList() {
        // Either source alone is enough to build a list, so ads can show before ingredients
        // arrive.
        if (autocompleteIngredients == null && sponsoredAutocompleteSuggestions == null) return;

        suggestions = new ArrayList<>();
        if (sponsoredAutocompleteSuggestions != null) {
            // Sponsored entries go first, in HashMap order, ahead of the ingredients.
            suggestions.addAll(sponsoredAutocompleteSuggestions.values());
        }

        if (autocompleteIngredients != null) {
            suggestions.addAll(autocompleteIngredients);
        }
        deliverResult(new CatchableValue<>(suggestions));
    }
}
