/*
 * Binds the pro overlay and its star image from a row view through ButterKnife. On creation it
 * sets the star to the tinted drawable built by Utils.getTintedDrawable from a drawable and a
 * color resource.
 */
package com.mitefen.android.util.list.viewholder;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Utils;

class CollectionOverlayViewHolder {
    @BindView(R.id.proOverlay)
    public View proOverlay;
    @BindView(R.id.bouDecorationImageView)
    public ImageView proStar;

    @SuppressLint("ResourceType")
    public CollectionOverlayViewHolder(final View view) {
        ButterKnife.bind(this, view);

        proStar.setImageDrawable(Utils.getTintedDrawable(view.getContext(), R.drawable.ic_star_white_24dp, R.color.big_oven_red));
    }
}
