/*
 * Binds the views of a native app-install ad row to the holder's fields and later clears them. The
 * constructor looks each view up by resource id inside the inflated row and stores it on the
 * holder. unbind drops the holder reference and nulls each field so the holder stops pointing at
 * the row's views. The call-to-action button is the only lookup that allows the view to be absent.
 */
package com.mitefen.android.search.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.widgets.StarRatingView;
import com.mitefen.android.widgets.TruncatingTextView;
import com.mitefen.android.R;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdSupportedRecipeSearchResultsAdapter$NativeAppInstallViewHolder_ViewBinding implements Unbinder {
  public AdSupportedRecipeSearchResultsAdapter.NativeAppInstallViewHolder target;

  public AdSupportedRecipeSearchResultsAdapter$NativeAppInstallViewHolder_ViewBinding(AdSupportedRecipeSearchResultsAdapter.NativeAppInstallViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.headlineTextView = Utils.findRequiredViewAsType(source, R.id.headline, "field 'headlineTextView'", TruncatingTextView.class);
    target.appIconView = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIconView'", ImageView.class);
    target.priceTextView = Utils.findRequiredViewAsType(source, R.id.price, "field 'priceTextView'", TextView.class);
    target.starRatingView = Utils.findRequiredViewAsType(source, R.id.ratingView, "field 'starRatingView'", StarRatingView.class);
    // The button may be missing from a layout, so this field can be null and the holder checks it
    // before each use.
    target.callToActionButton = Utils.findOptionalViewAsType(source, R.id.call_to_action_button, "field 'callToActionButton'", Button.class);
    target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyTextView'", TruncatingTextView.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.native_install_ad, "field 'adView'", NativeAdView.class);
  }

  @Override
  public void unbind() {
    AdSupportedRecipeSearchResultsAdapter.NativeAppInstallViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.headlineTextView = null;
    target.appIconView = null;
    target.priceTextView = null;
    target.starRatingView = null;
    target.callToActionButton = null;
    target.bodyTextView = null;
    target.adView = null;
  }
}
