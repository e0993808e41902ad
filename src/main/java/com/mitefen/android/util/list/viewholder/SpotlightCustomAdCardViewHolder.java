/*
 * Binds a custom-template native ad onto a spotlight card made of four helper holders, each
 * looking up its views in the same item view. bindViews fills the logo, call-to-action, title,
 * image and share button. It then wires three click paths; each reports a click on a named ad
 * asset before notifying the caller, and finally one impression is recorded. Tiles that add to a
 * grocery list get extra button state, which onAdClicked also sets so that a tap shows at once
 * without a rebind.
 */
package com.mitefen.android.util.list.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.spotlight.view.SpotlightViewFragment;
import com.mitefen.android.util.list.OnCustomAdClickedListener;
import com.mitefen.android.util.ui.Utils;

public class SpotlightCustomAdCardViewHolder extends RecyclerView.ViewHolder {

    public final BaseCardViewHolder baseCardViewHolder;
    public final SponsoredViewHolder sponsoredViewHolder;
    public final ShareViewHolder shareViewHolder;
    public final CustomAdCallToActionViewHolder customAdViewHolder;

    public SpotlightCustomAdCardViewHolder(View itemView) {
        super(itemView);
        baseCardViewHolder = new BaseCardViewHolder(itemView);
        sponsoredViewHolder = new SponsoredViewHolder(itemView);
        shareViewHolder = new ShareViewHolder(itemView);
        customAdViewHolder = new CustomAdCallToActionViewHolder(itemView);
    }

    /**
     * Returns false without touching any view when there is no ad or it lacks its template ad,
     * since every click path and the impression call need that object; otherwise returns true
     * after binding. Listeners are replaced on each call, so a recycled holder acts only on the ad
     * it now shows.
     */
    public boolean bindViews(final NativeAdvertisement advertisement, int width, int height,
                             final OnCustomAdClickedListener listener,
                             final SpotlightViewFragment.OnTileShareClickedListener onShareClickedListener) {
        if (advertisement == null || advertisement.getCustomTemplateAd() == null) {
            return false;
        }
        if (advertisement.getLogo() != null) {
            sponsoredViewHolder.sponsorLogoView.setVisibility(View.VISIBLE);
            Utils.load(sponsoredViewHolder.sponsorLogoView, advertisement.getLogo(), null);
        } else {
            // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift
            // between ads with and without a logo.
            sponsoredViewHolder.sponsorLogoView.setVisibility(View.INVISIBLE);
        }
        customAdViewHolder.bindViews(advertisement.getCallToAction(), advertisement.getAdvertiserText());

        // Runs after the call-to-action binding, so if that binding sets the button text, the
        // added-to-list label still wins; an already-added tile shows a disabled button.
        if (advertisement instanceof SponsoredAddToGroceryListTile) {
            customAdViewHolder.callToActionButton.setEnabled(!((SponsoredAddToGroceryListTile) advertisement).isAddedToGroceryList);
            if (((SponsoredAddToGroceryListTile) advertisement).isAddedToGroceryList) {
                customAdViewHolder.callToActionButton.setText(R.string.spotlight_added_to_grocery_list);
            }
        }

        baseCardViewHolder.bindViews(advertisement.getTitle(),
                advertisement.getImage(width, height));
        baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the button state before the click is reported, so the grocery label
                // appears even when listener is null.
                onAdClicked(advertisement);
                advertisement.getCustomTemplateAd().performClick("PhotoUrl");
                if (listener != null) {
                    listener.onCustomAdClicked(advertisement);
                }
            }
        });
        customAdViewHolder.callToActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAdClicked(advertisement);
                advertisement.getCustomTemplateAd().performClick("CallToActionText");
                if (listener != null) {
                    listener.onCustomAdClicked(advertisement);
                }
            }
        });
        // TextUtils.isEmpty is true for both null and empty, so either hides the share button with
        // GONE.
        shareViewHolder.shareButton.setVisibility(TextUtils.isEmpty(advertisement.getShareUrl()) ? View.GONE : View.VISIBLE);
        shareViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // record click-thru
                advertisement.getCustomTemplateAd().performClick("WebUrl");

                if (onShareClickedListener != null) {
                    onShareClickedListener.onShareTileClicked(advertisement.getTitle(),
                            advertisement.getShareUrl());
                }
            }
        });

        // register impression
        AdvertisingUtils.INSTANCE.recordImpression(advertisement.getCustomTemplateAd());
        return true;
    }

    public final void onAdClicked(NativeAdvertisement advertisement) {
        if (advertisement instanceof SponsoredAddToGroceryListTile) {
            customAdViewHolder.callToActionButton.setEnabled(false);
            customAdViewHolder.callToActionButton.setText(R.string.spotlight_added_to_grocery_list);
        }
    }
}
