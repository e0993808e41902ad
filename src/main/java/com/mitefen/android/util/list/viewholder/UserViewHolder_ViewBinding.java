/*
 * Finds the poster text view and the circular avatar view of a UserViewHolder by id, assigns them
 * to its fields, and sets them back to null on unbind.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class UserViewHolder_ViewBinding implements Unbinder {
  public UserViewHolder target;

  public UserViewHolder_ViewBinding(UserViewHolder target, View source) {
    this.target = target;

    target.posterTextView = Utils.findRequiredViewAsType(source, R.id.textview_poster, "field 'posterTextView'", TextView.class);
    // Throws an exception naming the field if no view has this id or the view is not a
    // CircleImageView.
    target.posterAvatarImageView = Utils.findRequiredViewAsType(source, R.id.iv_user_avatar, "field 'posterAvatarImageView'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    UserViewHolder target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.posterTextView = null;
    target.posterAvatarImageView = null;
  }
}
