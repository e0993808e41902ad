/*
 * Extends the social-row binding with the follow button of a friend row. The superclass
 * constructor runs first, so the avatar and the shared views are bound before the button. unbind()
 * clears the button and then delegates upward, so each level clears only its own fields; a
 * repeated call throws.
 */
package com.mitefen.android.social.inbox;

import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.Utils;

import com.mitefen.android.R;

public class InboxNotificationsAdapter$FriendSocialInboxNotificationViewHolder_ViewBinding extends InboxNotificationsAdapter$SocialInboxNotificationViewHolder_ViewBinding {
  public InboxNotificationsAdapter.FriendSocialInboxNotificationViewHolder target;

  public InboxNotificationsAdapter$FriendSocialInboxNotificationViewHolder_ViewBinding(
      InboxNotificationsAdapter.FriendSocialInboxNotificationViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.followButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'followButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    InboxNotificationsAdapter.FriendSocialInboxNotificationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.followButton = null;

    super.unbind();
  }
}
