/*
 * Extends the social-row binding with the square recipe preview image of a recipe row. Because
 * super runs first, the shared views and the avatar are already bound when the preview is looked
 * up. unbind() nulls its own target before clearing the preview and passing on to the parent, so a
 * second call throws.
 */
package com.mitefen.android.social.inbox;

import android.view.View;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.SquareImageView;

public class InboxNotificationsAdapter$RecipeSocialInboxNotificationViewHolder_ViewBinding extends InboxNotificationsAdapter$SocialInboxNotificationViewHolder_ViewBinding {
  public InboxNotificationsAdapter.RecipeSocialInboxNotificationViewHolder target;

  public InboxNotificationsAdapter$RecipeSocialInboxNotificationViewHolder_ViewBinding(
      InboxNotificationsAdapter.RecipeSocialInboxNotificationViewHolder target, View source) {
    super(target, source);
    this.target = target;

    target.recipePreviewImage = Utils.findRequiredViewAsType(source, R.id.notification_preview, "field 'recipePreviewImage'", SquareImageView.class);
  }

  @Override
  public void unbind() {
    InboxNotificationsAdapter.RecipeSocialInboxNotificationViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recipePreviewImage = null;

    super.unbind();
  }
}
