/*
 * Looks up six views of the activity in the given source view by their ids and stores them in the
 * activity's public fields. unbind later clears those fields so the activity no longer holds the
 * views.
 */
package com.mitefen.android.billing.controller;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class InAppPurchaseActivity_ViewBinding implements Unbinder {
  public InAppPurchaseActivity target;

  public InAppPurchaseActivity_ViewBinding(InAppPurchaseActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails here instead of leaving
    // a null field. The text view and toolbar are also checked by type.
    target.rootView = Utils.findRequiredView(source, R.id.main_content, "field 'rootView'");
    target.loadingView = Utils.findRequiredView(source, R.id.loading_container, "field 'loadingView'");
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_text, "field 'loadingText'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.contentView = Utils.findRequiredView(source, R.id.container, "field 'contentView'");
    target.webContentView = Utils.findRequiredView(source, R.id.fragment_webview_container, "field 'webContentView'");
  }

  @Override
  public void unbind() {
    InAppPurchaseActivity target = this.target;
    // A second unbind throws, because target is set to null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.loadingView = null;
    target.loadingText = null;
    target.toolbar = null;
    target.contentView = null;
    target.webContentView = null;
  }
}
