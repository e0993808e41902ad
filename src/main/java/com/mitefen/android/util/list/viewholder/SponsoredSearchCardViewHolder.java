/*
 * Binds a native-ad search card: sponsor logo, title and image, plus a call-to-action button with
 * advertiser text. The image and the button both forward clicks to the custom template ad, naming
 * the asset that was tapped, and then to the optional listener; each bind records an impression.
 * Grocery-list tiles get extra button state. Their button is disabled and relabelled once the item
 * counts as added, either from the tile's flag at bind time or right after a click through
 * onAdClicked.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.R;
import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.advertising.NativeAdvertisement;
import com.mitefen.android.spotlight.model.api.SponsoredAddToGroceryListTile;
import com.mitefen.android.util.list.OnCustomAdClickedListener;
import com.mitefen.android.util.ui.Utils;

public class SponsoredSearchCardViewHolder extends RecyclerView.ViewHolder {
  public final BaseCardViewHolder baseCardViewHolder;
  public final SponsoredViewHolder sponsoredViewHolder;
  public final CustomAdCallToActionViewHolder customAdCallToActionViewHolder;

  public SponsoredSearchCardViewHolder(View view) {
    super(view);

    sponsoredViewHolder = new SponsoredViewHolder(view);
    customAdCallToActionViewHolder = new CustomAdCallToActionViewHolder(view);
    baseCardViewHolder = new BaseCardViewHolder(view);
  }

  public boolean bindViews(final NativeAdvertisement advertisement, int width, int height,
                           final OnCustomAdClickedListener listener) {
    // No views change when the ad or its custom template ad is missing; the click handlers below
    // rely on this check for getCustomTemplateAd.
    if ((advertisement == null) ||
        (advertisement.getCustomTemplateAd() == null)) {
      return false;
    }

    if (advertisement.getLogo() != null) {
      sponsoredViewHolder.sponsorLogoView.setVisibility(View.VISIBLE);
      Utils.load(sponsoredViewHolder.sponsorLogoView, advertisement.getLogo(), null);
    } else {
      // INVISIBLE rather than GONE keeps the logo's space, so the layout does not shift between
      // ads with and without a logo.
      sponsoredViewHolder.sponsorLogoView.setVisibility(View.INVISIBLE);
    }

    baseCardViewHolder.bindViews(advertisement.getTitle(), advertisement.getImage(width, height));
    baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // onAdClicked runs before the ad and the listener are told, so the button is already
        // disabled when they react.
        onAdClicked(advertisement);
        advertisement.getCustomTemplateAd().performClick("PhotoUrl");
        if (listener != null) {
          listener.onCustomAdClicked(advertisement);
        }
      }
    });

    customAdCallToActionViewHolder.bindViews(advertisement.getCallToAction(), advertisement.getAdvertiserText());
    customAdCallToActionViewHolder.callToActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onAdClicked(advertisement);
        advertisement.getCustomTemplateAd().performClick("CallToActionText");
        if (listener != null) {
          listener.onCustomAdClicked(advertisement);
        }
      }
    });

    // If this is a SponsoredAddToGroceryListTile, disable the call to action
    // if it's already been added to the grocery list.
    if (advertisement instanceof SponsoredAddToGroceryListTile) {
      // Example: a tile with isAddedToGroceryList true gets a disabled button labelled with
      // spotlight_added_to_grocery_list. With false the button is enabled and keeps the text set
      // by the call-to-action binding above.
      customAdCallToActionViewHolder.callToActionButton
          .setEnabled(!((SponsoredAddToGroceryListTile)advertisement).isAddedToGroceryList);
      if (((SponsoredAddToGroceryListTile)advertisement).isAddedToGroceryList) {
        customAdCallToActionViewHolder.callToActionButton
            .setText(R.string.spotlight_added_to_grocery_list);
      }
    }

    AdvertisingUtils.INSTANCE.recordImpression(advertisement.getCustomTemplateAd());

    return true;
  }

  /**
   * Changes only the button, not the tile's isAddedToGroceryList field, so the next bindViews sets
   * the button from that field again. Ads of other types are left untouched. It is reached from an
   * image tap as well as from the button.
   */
  public final void onAdClicked(NativeAdvertisement advertisement) {
    // If this is a SponsoredAddToGroceryListTile, disable the call to action after clicking.
    if (advertisement instanceof SponsoredAddToGroceryListTile) {
      customAdCallToActionViewHolder.callToActionButton.setEnabled(false);
      customAdCallToActionViewHolder.callToActionButton.setText(R.string.spotlight_added_to_grocery_list);
    }
  }
}
