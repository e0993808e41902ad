/*
 * Binds the views of a native content ad row to the holder's fields and later clears them. The
 * constructor resolves each view by resource id within the row, and unbind releases the holder and
 * nulls each field. Only the call-to-action button lookup allows the view to be absent.
 */
package com.mitefen.android.search.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.widgets.TruncatingTextView;
import com.mitefen.android.R;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdSupportedRecipeSearchResultsAdapter$NativeContentAdViewHolder_ViewBinding implements Unbinder {
  public AdSupportedRecipeSearchResultsAdapter.NativeContentAdViewHolder target;

  public AdSupportedRecipeSearchResultsAdapter$NativeContentAdViewHolder_ViewBinding(AdSupportedRecipeSearchResultsAdapter.NativeContentAdViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.headlineTextView = Utils.findRequiredViewAsType(source, R.id.headline, "field 'headlineTextView'", TruncatingTextView.class);
    target.bodyTextView = Utils.findRequiredViewAsType(source, R.id.body, "field 'bodyTextView'", TruncatingTextView.class);
    target.logoView = Utils.findRequiredViewAsType(source, R.id.sponsor_logo, "field 'logoView'", ImageView.class);
    target.advertiserTextView = Utils.findRequiredViewAsType(source, R.id.advertiser, "field 'advertiserTextView'", TruncatingTextView.class);
    // Optional lookup: a layout without this button leaves the field null, which the holder guards
    // against.
    target.callToActionButton = Utils.findOptionalViewAsType(source, R.id.call_to_action_button, "field 'callToActionButton'", Button.class);
    target.adView = Utils.findRequiredViewAsType(source, R.id.native_content_ad, "field 'adView'", NativeAdView.class);
  }

  @Override
  public void unbind() {
    AdSupportedRecipeSearchResultsAdapter.NativeContentAdViewHolder target = this.target;
    // Calling unbind twice throws here, since target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.headlineTextView = null;
    target.bodyTextView = null;
    target.logoView = null;
    target.advertiserTextView = null;
    target.callToActionButton = null;
    target.adView = null;
  }
}
