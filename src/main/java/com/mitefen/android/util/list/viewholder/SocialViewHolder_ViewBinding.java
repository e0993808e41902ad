/*
 * Looks up the four views a SocialViewHolder needs and clears them on unbind.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.TriangleShapeView;

import de.hdodenhof.circleimageview.CircleImageView;

public class SocialViewHolder_ViewBinding implements Unbinder {
  public SocialViewHolder target;

  public SocialViewHolder_ViewBinding(SocialViewHolder target, View source) {
    this.target = target;

    target.trianglePointer = Utils.findRequiredViewAsType(source, R.id.triangle_pointer, "field 'trianglePointer'", TriangleShapeView.class);
    // The container is fetched as a plain View with no type check. The other three must match
    // their declared classes, or the lookup fails.
    target.socialEventsDetailContainer = Utils.findRequiredView(source, R.id.social_events_detail_container, "field 'socialEventsDetailContainer'");
    target.actorAvatar = Utils.findRequiredViewAsType(source, R.id.actor_avatar, "field 'actorAvatar'", CircleImageView.class);
    target.actionTextView = Utils.findRequiredViewAsType(source, R.id.action_text, "field 'actionTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    SocialViewHolder target = this.target;
    // target is nulled before the fields, so a repeated unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.trianglePointer = null;
    target.socialEventsDetailContainer = null;
    target.actorAvatar = null;
    target.actionTextView = null;
  }
}
