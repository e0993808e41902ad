/*
 * Binds the bottom sheet's views. Both the progress bar and the RecyclerView are required, so
 * binding a layout that lacks either one fails in the constructor. unbind nulls both fields and
 * drops the target, and calling it a second time throws IllegalStateException.
 */
package com.mitefen.android.base;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class RecyclerViewBottomSheetDialogFragment_ViewBinding implements Unbinder {
  public RecyclerViewBottomSheetDialogFragment target;

  @UiThread
  public RecyclerViewBottomSheetDialogFragment_ViewBinding(
      RecyclerViewBottomSheetDialogFragment target, View source) {
    this.target = target;

    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecyclerViewBottomSheetDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
  }
}
