/*
 * Binds the fragment's swipe container, the view with id swipe_container, as a SwipeRefreshLayout
 * after the parent binding has attached its own views. Unbinding clears that field before the
 * parent unbinds, and a second unbind throws.
 */
package com.mitefen.android.myrecipes.view;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment_ViewBinding;

public class SelectableMyRecipesViewFragment_ViewBinding extends EmptyStateRecyclerViewFragment_ViewBinding {
  public SelectableMyRecipesViewFragment target;

  @UiThread
  public SelectableMyRecipesViewFragment_ViewBinding(SelectableMyRecipesViewFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // Fails when the id is missing from the layout or the view there is not a SwipeRefreshLayout.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SelectableMyRecipesViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;

    super.unbind();
  }
}
