/*
 * Fills a SaveActionsViewHolder's two button fields from a view tree and clears them again on
 * unbind.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class SaveActionsViewHolder_ViewBinding implements Unbinder {
  public SaveActionsViewHolder target;

  public SaveActionsViewHolder_ViewBinding(SaveActionsViewHolder target, View source) {
    this.target = target;

    // Utils here is ButterKnife's internal helper, not the app's ui Utils; the lookup fails when
    // the id is absent or the view is not an ImageButton.
    target.favoriteButton = Utils.findRequiredViewAsType(source, R.id.favorite_button, "field 'favoriteButton'", ImageButton.class);
    target.trySoonButton = Utils.findRequiredViewAsType(source, R.id.try_soon_button, "field 'trySoonButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SaveActionsViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favoriteButton = null;
    target.trySoonButton = null;
  }
}
