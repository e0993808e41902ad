/*
 * Looks up the required star rating view of a RatingViewHolder in a source view and nulls the
 * field on unbind. The lookup throws if the view is missing or of the wrong type. A second unbind
 * throws because the first drops the target.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.StarRatingView;

public class RatingViewHolder_ViewBinding implements Unbinder {
  public RatingViewHolder target;

  @UiThread
  public RatingViewHolder_ViewBinding(RatingViewHolder target, View source) {
    this.target = target;

    target.resultRatingView = Utils.findRequiredViewAsType(source, R.id.ratingView, "field 'resultRatingView'", StarRatingView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RatingViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.resultRatingView = null;
  }
}
