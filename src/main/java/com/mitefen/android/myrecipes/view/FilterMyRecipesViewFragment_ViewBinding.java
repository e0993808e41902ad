/*
 * Binds the fragment's toolbar from the source view after the base binding has done its part.
 * `unbind` nulls the toolbar, then unbinds the base. A second `unbind` throws because the target
 * is cleared on the first call.
 */
package com.mitefen.android.myrecipes.view;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment_ViewBinding;

public class FilterMyRecipesViewFragment_ViewBinding extends RecyclerViewFragment_ViewBinding {
  public FilterMyRecipesViewFragment target;

  public FilterMyRecipesViewFragment_ViewBinding(FilterMyRecipesViewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    FilterMyRecipesViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    super.unbind();
  }
}
