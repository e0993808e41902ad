/*
 * Binds the two views shared by every inbox row to a view holder, and clears them again. The
 * constructor finds each view by id in the row's root view and casts it to the expected widget
 * type, failing if the view is absent. unbind() may run only once: it nulls the target first, so a
 * second call finds no target and throws IllegalStateException.
 */
package com.mitefen.android.social.inbox;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.TruncatingTextView;

public class InboxNotificationsAdapter$BaseNotificationViewHolder_ViewBinding implements Unbinder {
  public InboxNotificationsAdapter.BaseNotificationViewHolder target;

  public InboxNotificationsAdapter$BaseNotificationViewHolder_ViewBinding(InboxNotificationsAdapter.BaseNotificationViewHolder target,
      View source) {
    this.target = target;

    target.actionTextView = Utils.findRequiredViewAsType(source, R.id.action_text, "field 'actionTextView'", TruncatingTextView.class);
    target.notificationSeenIndicator = Utils.findRequiredViewAsType(source, R.id.notification_seen_indicator, "field 'notificationSeenIndicator'", ImageView.class);
  }

  @Override
  public void unbind() {
    InboxNotificationsAdapter.BaseNotificationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.actionTextView = null;
    target.notificationSeenIndicator = null;
  }
}
