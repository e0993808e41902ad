/*
 * ButterKnife binding that assigns the activity's toolbar and root view from the source view and
 * clears them on unbind. It implements Unbinder directly, with no parent binding.
 */
package com.mitefen.android.authentication.controller;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class AccountUpsellActivity_ViewBinding implements Unbinder {
  public AccountUpsellActivity target;

  public AccountUpsellActivity_ViewBinding(AccountUpsellActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
  }

  @Override
  public void unbind() {
    AccountUpsellActivity target = this.target;
    // Target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.rootView = null;
  }
}
