/*
 * Binds the fragment's views. The progress bar is looked up as optional, so it is null when the
 * layout lacks it, while the RecyclerView is required and the lookup fails if it is missing.
 * unbind nulls both fields and drops the target; a second call throws IllegalStateException.
 */
package com.mitefen.android.base;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class LoaderRecyclerViewFragment_ViewBinding implements Unbinder {
  public LoaderRecyclerViewFragment target;

  @UiThread
  public LoaderRecyclerViewFragment_ViewBinding(LoaderRecyclerViewFragment target, View source) {
    this.target = target;

    target.loadingView = Utils.findOptionalViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LoaderRecyclerViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
  }
}
