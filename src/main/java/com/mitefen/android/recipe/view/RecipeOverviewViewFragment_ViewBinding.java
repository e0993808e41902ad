/*
 * Looks up the fragment's loading indicator and list by id, assigns them to its fields, and sets
 * both back to null on unbind.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class RecipeOverviewViewFragment_ViewBinding implements Unbinder {
  public RecipeOverviewViewFragment target;

  public RecipeOverviewViewFragment_ViewBinding(RecipeOverviewViewFragment target, View source) {
    this.target = target;

    // Fails at once with an error naming the field if either view is missing or is of another
    // type.
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RecipeOverviewViewFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call before the fields are
    // reset.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingView = null;
    target.recyclerView = null;
  }
}
