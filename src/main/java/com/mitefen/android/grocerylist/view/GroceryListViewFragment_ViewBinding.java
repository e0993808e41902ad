/*
 * Binds the fragment's swipe-to-refresh container by id on top of the base bindings, failing when
 * the view is missing, and clears it again on unbind.
 */
package com.mitefen.android.grocerylist.view;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment_ViewBinding;

public class GroceryListViewFragment_ViewBinding extends EmptyStateRecyclerViewFragment_ViewBinding {
  public GroceryListViewFragment target;

  public GroceryListViewFragment_ViewBinding(GroceryListViewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    GroceryListViewFragment target = this.target;
    // A second unbind throws, because the first call drops the target reference before clearing
    // the field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;

    super.unbind();
  }
}
