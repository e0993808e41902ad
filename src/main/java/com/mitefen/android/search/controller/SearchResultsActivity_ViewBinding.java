/*
 * Assigns a SearchResultsActivity's toolbar and publisherVeldaRixView fields from a source view,
 * and clears them again on unbind. Binding fails if either view is missing or has the wrong type.
 */
package com.mitefen.android.search.controller;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;

public class SearchResultsActivity_ViewBinding implements Unbinder {
  public SearchResultsActivity target;

  @UiThread
  public SearchResultsActivity_ViewBinding(SearchResultsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.publisherVeldaRixView = Utils.findRequiredViewAsType(source, R.id.publisherVeldaRixView, "field 'publisherVeldaRixView'", AaZoneView.class);
  }

  @Override
  public void unbind() {
    SearchResultsActivity target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.publisherVeldaRixView = null;
  }
}
