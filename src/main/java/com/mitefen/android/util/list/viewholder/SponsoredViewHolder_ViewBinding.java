/*
 * Assigns a SponsoredViewHolder's logo ImageView from a view tree and nulls it on unbind.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class SponsoredViewHolder_ViewBinding implements Unbinder {
  public SponsoredViewHolder target;

  public SponsoredViewHolder_ViewBinding(SponsoredViewHolder target, View source) {
    this.target = target;

    // Fails when sponsor_logo is absent or is not an ImageView.
    target.sponsorLogoView = Utils.findRequiredViewAsType(source, R.id.sponsor_logo, "field 'sponsorLogoView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SponsoredViewHolder target = this.target;
    // Nulling target first makes a second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sponsorLogoView = null;
  }
}
