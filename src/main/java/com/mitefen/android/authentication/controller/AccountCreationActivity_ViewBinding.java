/*
 * ButterKnife view binding for AccountCreationActivity. The constructor lets the parent binding
 * run first, then finds the five views in the source view and assigns them to the activity's
 * fields. Unbind clears those fields and then calls the parent unbind.
 */
package com.mitefen.android.authentication.controller;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.mitefen.android.R;

public class AccountCreationActivity_ViewBinding extends RegistrationActivity_ViewBinding {
  public AccountCreationActivity target;

  public AccountCreationActivity_ViewBinding(AccountCreationActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup fails if the ID is missing or the view has the wrong type, and the field string
    // names the field in the message.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.contentView = Utils.findRequiredView(source, R.id.contentView, "field 'contentView'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.learnMoreText = Utils.findRequiredViewAsType(source, R.id.learnMoreText, "field 'learnMoreText'", TextView.class);
  }

  @Override
  public void unbind() {
    AccountCreationActivity target = this.target;
    // Target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.contentView = null;
    target.toolbar = null;
    target.divider = null;
    target.learnMoreText = null;

    super.unbind();
  }
}
