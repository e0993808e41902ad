/*
 * Middle level of the binding chain: it adds the actor avatar on top of the base binding, and the
 * friend and recipe bindings build on it. Each level keeps its own typed target field, which is
 * why every unbind() checks and clears its own target before calling super.unbind().
 */
package com.mitefen.android.social.inbox;

import android.view.View;

import butterknife.internal.Utils;

import com.mitefen.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class InboxNotificationsAdapter$SocialInboxNotificationViewHolder_ViewBinding extends InboxNotificationsAdapter$BaseNotificationViewHolder_ViewBinding {
  public InboxNotificationsAdapter.SocialInboxNotificationViewHolder target;

  public InboxNotificationsAdapter$SocialInboxNotificationViewHolder_ViewBinding(
      InboxNotificationsAdapter.SocialInboxNotificationViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.actorAvatar = Utils.findRequiredViewAsType(source, R.id.actor_avatar, "field 'actorAvatar'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    InboxNotificationsAdapter.SocialInboxNotificationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actorAvatar = null;

    super.unbind();
  }
}
