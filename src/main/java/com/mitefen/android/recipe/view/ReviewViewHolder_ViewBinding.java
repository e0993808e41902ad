/*
 * Fills the four view fields of ReviewViewHolder from a row view by id and sets them back to null
 * on unbind, failing on a second unbind.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.StarRatingView;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReviewViewHolder_ViewBinding implements Unbinder {
  public ReviewViewHolder target;

  public ReviewViewHolder_ViewBinding(ReviewViewHolder target, View source) {
    this.target = target;

    // Each field needs a view with that id and class under source; the quoted field name labels
    // the error if one is missing.
    target.reviewerAvatar = Utils.findRequiredViewAsType(source, R.id.reviewer_avatar, "field 'reviewerAvatar'", CircleImageView.class);
    target.reviewerName = Utils.findRequiredViewAsType(source, R.id.reviewer_name, "field 'reviewerName'", TextView.class);
    target.ratingView = Utils.findRequiredViewAsType(source, R.id.review_item_rating_view, "field 'ratingView'", StarRatingView.class);
    target.reviewText = Utils.findRequiredViewAsType(source, R.id.review_item_text, "field 'reviewText'", TextView.class);
  }

  @Override
  public void unbind() {
    ReviewViewHolder target = this.target;
    // The target is cleared first, so calling unbind a second time throws rather than clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reviewerAvatar = null;
    target.reviewerName = null;
    target.ratingView = null;
    target.reviewText = null;
  }
}
