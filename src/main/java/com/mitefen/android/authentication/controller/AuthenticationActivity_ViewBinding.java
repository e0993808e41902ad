/*
 * Fills the activity's three public view fields from the layout after the base class has bound its
 * own, and clears them again in unbind. Each lookup fails when its id is missing, with the quoted
 * field name used in the message.
 */
package com.mitefen.android.authentication.controller;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.mitefen.android.R;

public class AuthenticationActivity_ViewBinding extends RegistrationActivity_ViewBinding {
  public AuthenticationActivity target;

  @UiThread
  public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rootView = Utils.findRequiredView(source, R.id.root, "field 'rootView'");
    target.loadingProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'loadingProgress'", ProgressBar.class);
    target.contentView = Utils.findRequiredView(source, R.id.content_container, "field 'contentView'");
  }

  @Override
  public void unbind() {
    AuthenticationActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.loadingProgress = null;
    target.contentView = null;

    super.unbind();
  }
}
