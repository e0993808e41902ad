/*
 * Fills the three view fields of ReplyViewHolder from a row view by id and sets them back to null
 * on unbind.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ReplyViewHolder_ViewBinding implements Unbinder {
  public ReplyViewHolder target;

  public ReplyViewHolder_ViewBinding(ReplyViewHolder target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is not of the stated class; the quoted
    // field name goes into that error.
    target.replierAvatar = Utils.findRequiredViewAsType(source, R.id.reply_item_replier_avatar, "field 'replierAvatar'", CircleImageView.class);
    target.replierName = Utils.findRequiredViewAsType(source, R.id.reply_item_replier_name, "field 'replierName'", TextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.reply_item_comment, "field 'comment'", TextView.class);
  }

  @Override
  public void unbind() {
    ReplyViewHolder target = this.target;
    // Unbinding works once: target is cleared before the fields, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.replierAvatar = null;
    target.replierName = null;
    target.comment = null;
  }
}
