/*
 * Looks up the views of a CollectionOverlayViewHolder in a source view and stores them in its
 * fields, then nulls them again on unbind. Both views are required, so a missing one makes the
 * lookup throw rather than leave a null field.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class CollectionOverlayViewHolder_ViewBinding implements Unbinder {
  public CollectionOverlayViewHolder target;

  @UiThread
  public CollectionOverlayViewHolder_ViewBinding(CollectionOverlayViewHolder target,
      View source) {
    this.target = target;

    target.proOverlay = Utils.findRequiredView(source, R.id.proOverlay, "field 'proOverlay'");
    target.proStar = Utils.findRequiredViewAsType(source, R.id.bouDecorationImageView, "field 'proStar'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionOverlayViewHolder target = this.target;
    // A second unbind throws, since the target is dropped after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.proOverlay = null;
    target.proStar = null;
  }
}
