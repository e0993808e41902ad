/*
 * Binds a recipe collection card that may be sponsored: title and photo go to BaseCardViewHolder,
 * the sponsor logo to SponsoredViewHolder, and the share button to ShareViewHolder. bindViews
 * installs plain click handlers first. Unless a sponsored collection lacks its ad, it then swaps
 * them for handlers that also report the click to the ad, and it records an impression when an ad
 * exists. The return value tells whether the card was bound for display.
 */
package com.mitefen.android.util.list.viewholder;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitefen.android.advertising.AdvertisingUtils;
import com.mitefen.android.search.model.api.RecipeCollection;
import com.mitefen.android.util.list.OnRecipeCollectionClickedListener;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SponsoredCollectionCardViewHolder extends RecyclerView.ViewHolder {
  public final BaseCardViewHolder baseCardViewHolder;
  public final SponsoredViewHolder sponsoredViewHolder;
  public final ShareViewHolder shareViewHolder;

  public SponsoredCollectionCardViewHolder(View view) {
    super(view);

    baseCardViewHolder = new BaseCardViewHolder(view);
    sponsoredViewHolder = new SponsoredViewHolder(view);
    shareViewHolder = new ShareViewHolder(view);
  }

  public boolean bindViews(final RecipeCollection collection, int width,
                           DiskCacheStrategy diskCacheStrategy, final OnRecipeCollectionClickedListener listener) {
    // A null collection or one with an empty title is rejected before any view changes.
    if (collection == null || TextUtils.isEmpty(collection.title)) {
      return false;
    }

    Photo collectionImage = collection.getCollectionPhoto(width, width);
    // The caller's disk cache strategy is attached to the photo before it is loaded.
    collectionImage.setStrategy(diskCacheStrategy);
    baseCardViewHolder.bindViews(collection.title, collectionImage);
    baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onRecipeCollectionClicked(collection);
        }
      }
    });

    shareViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onShareCollectionClicked(collection);
        }
      }
    });

    // Example: isSponsored true with ad null hides the item and returns false, leaving the plain
    // listeners set above. isSponsored false with ad null continues, and the ad checks below are
    // simply skipped.
    if (collection.isSponsored && collection.ad == null) {
      //  Hide views when we have a list item that is supposed to be an Ad, but the Ad is invalid
      Utils.hideItemView(this);
      return false;
    }

    // setOnClickListener replaces the handler set earlier, so a photo tap now reports "PhotoUrl"
    // to the ad before notifying the listener.
    baseCardViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (collection.ad != null) collection.ad.performClick("PhotoUrl");
        if (listener != null) {
          listener.onRecipeCollectionClicked(collection);
        }
      }
    });

    sponsoredViewHolder.bindView(collection.getLogo());

    // Runs on every bind, so a card that is bound again records another impression.
    if (collection.ad != null) AdvertisingUtils.INSTANCE.recordImpression(collection.ad);

    shareViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (collection.ad != null) collection.ad.performClick("WebUrl");
        if (listener != null) {
          listener.onShareCollectionClicked(collection);
        }
      }
    });

    return true;
  }
}
