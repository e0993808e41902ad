/*
 * Copies the progress bar and the RecyclerView from the inflated view into the fragment's fields,
 * and clears them again on unbind. The progress bar may be missing from the layout, while a
 * missing RecyclerView makes binding fail.
 */
package com.mitefen.android.base;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class LoaderRecyclerViewBottomSheetDialogFragment_ViewBinding implements Unbinder {
  public LoaderRecyclerViewBottomSheetDialogFragment target;

  public LoaderRecyclerViewBottomSheetDialogFragment_ViewBinding(LoaderRecyclerViewBottomSheetDialogFragment target,
      View source) {
    this.target = target;

    target.loadingView = Utils.findOptionalViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    LoaderRecyclerViewBottomSheetDialogFragment target = this.target;
    // Each binding can be cleared only once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
  }
}
