/*
 * Assigns a ShareViewHolder's share button from a view tree and nulls it on unbind.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class ShareViewHolder_ViewBinding implements Unbinder {
  public ShareViewHolder target;

  public ShareViewHolder_ViewBinding(ShareViewHolder target, View source) {
    this.target = target;

    // Fails if the view tree has no share_button or that view is not an ImageButton.
    target.shareButton = Utils.findRequiredViewAsType(source, R.id.share_button, "field 'shareButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ShareViewHolder target = this.target;
    // Clearing target first makes any second unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareButton = null;
  }
}
