/*
 * Connects UserProfileActivity's toolbar and publisher ad view fields to the views in its layout
 * in the ButterKnife style, and clears them again on unbind. The lookup fails if either view is
 * missing or has the wrong type.
 */
package com.mitefen.android.social;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;

public class UserProfileActivity_ViewBinding implements Unbinder {
  public UserProfileActivity target;

  public UserProfileActivity_ViewBinding(UserProfileActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.user_profile_toolbar, "field 'toolbar'", Toolbar.class);
    target.publisherVeldaRixView = Utils.findRequiredViewAsType(source, R.id.cook_profile_publisher_ad_view, "field 'publisherVeldaRixView'", AaZoneView.class);
  }

  @Override
  public void unbind() {
    UserProfileActivity target = this.target;
    // A second unbind call throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.publisherVeldaRixView = null;
  }
}
