/*
 * Binds the star rating view of a result row from the given view through ButterKnife.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.widgets.StarRatingView;

class RatingViewHolder {
    @BindView(R.id.ratingView)
    public StarRatingView resultRatingView;

    public RatingViewHolder(final View view) {
        ButterKnife.bind(this, view);
    }
}
