/*
 * Binds RecyclerViewFragment's three views from an inflated layout and clears them again on
 * unbind.
 */
package com.mitefen.android.base;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class RecyclerViewFragment_ViewBinding implements Unbinder {
  public RecyclerViewFragment target;

  public RecyclerViewFragment_ViewBinding(RecyclerViewFragment target, View source) {
    this.target = target;

    // The two spinners are optional and stay null when the layout lacks them, whereas the
    // RecyclerView is required and binding throws without it.
    target.loadingView = Utils.findOptionalViewAsType(source, R.id.empty_textview, "field 'loadingView'", ProgressBar.class);
    target.loadingViewSmall = Utils.findOptionalViewAsType(source, R.id.recyclerview_displayed_more, "field 'loadingViewSmall'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview_results, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecyclerViewFragment target = this.target;
    // A second unbind throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.loadingViewSmall = null;
    target.recyclerView = null;
  }
}
