/*
 * Binds RegistrationActivity's optional no-internet bar TextView from a source View using
 * ButterKnife's Utils, and clears that field again on unbind.
 */
package com.mitefen.android.authentication.controller;

import android.view.View;
import android.widget.TextView;

import com.mitefen.android.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RegistrationActivity_ViewBinding implements Unbinder {
  public RegistrationActivity target;

  public RegistrationActivity_ViewBinding(RegistrationActivity target, View source) {
    this.target = target;

    target.noConnectionStatusBar = Utils.findOptionalViewAsType(source, R.id.registration_no_internet_bar, "field 'noConnectionStatusBar'", TextView.class);
  }

  @Override
  public void unbind() {
    RegistrationActivity target = this.target;
    // unbind works only once, because the first call nulls target and a second call then throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noConnectionStatusBar = null;
  }
}
