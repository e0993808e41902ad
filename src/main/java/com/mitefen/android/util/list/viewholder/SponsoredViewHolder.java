/*
 * Package-private holder for the sponsor logo image; ButterKnife binds it by id, and bindView
 * loads the given Photo into it.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Photo;
import com.mitefen.android.util.ui.Utils;

class SponsoredViewHolder {
  @BindView(R.id.sponsor_logo) public ImageView sponsorLogoView;

  public SponsoredViewHolder(View view) {
    ButterKnife.bind(this, view);
  }

  public void bindView(Photo logo) {
      Utils.load(sponsorLogoView, logo, null);
  }
}
