/*
 * Copies the inflated loading_view and recycler_view onto the fragment's fields; a missing
 * recycler_view fails binding, while a missing loading_view leaves the field null. unbind clears
 * both fields and the target reference.
 */
package com.mitefen.android.base;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class LoaderRecyclerViewDialogFragment_ViewBinding implements Unbinder {
  public LoaderRecyclerViewDialogFragment target;

  @UiThread
  public LoaderRecyclerViewDialogFragment_ViewBinding(LoaderRecyclerViewDialogFragment target,
      View source) {
    this.target = target;

    target.loadingView = Utils.findOptionalViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoaderRecyclerViewDialogFragment target = this.target;
    // The cleared target makes a second unbind throw rather than act twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
  }
}
