/*
 * Fills a BaseCardViewHolder's view fields by looking up ids in the item view when constructed.
 * unbind() nulls those fields so the holder no longer refers to the views.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

/**
 * videoThumbnail is optional: layouts without R.id.videoThumbnailImageView leave it null.
 */
public class BaseCardViewHolder_ViewBinding implements Unbinder {
  public BaseCardViewHolder target;

  public BaseCardViewHolder_ViewBinding(BaseCardViewHolder target, View source) {
    this.target = target;

    // A missing id or a view of another type throws here, and the quoted text names the field in
    // that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.headerImageView, "field 'imageView'", ImageView.class);
    target.videoThumbnail = Utils.findOptionalViewAsType(source, R.id.videoThumbnailImageView, "field 'videoThumbnail'", ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.textTitle, "field 'titleTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseCardViewHolder target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.videoThumbnail = null;
    target.titleTextView = null;
  }
}
