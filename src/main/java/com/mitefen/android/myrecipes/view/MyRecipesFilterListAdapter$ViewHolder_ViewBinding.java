/*
 * Binds a filter row's text view and check icon into its view holder by id, and nulls both on
 * `unbind`. The target is cleared before the fields, so a second `unbind` throws
 * `IllegalStateException`.
 */
package com.mitefen.android.myrecipes.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class MyRecipesFilterListAdapter$ViewHolder_ViewBinding implements Unbinder {
  public MyRecipesFilterListAdapter.ViewHolder target;

  public MyRecipesFilterListAdapter$ViewHolder_ViewBinding(MyRecipesFilterListAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The title view comes from `textview1` and the check icon from `image1`. Both are required,
    // so a layout missing either id fails when the holder is bound.
    target.filterTextView = Utils.findRequiredViewAsType(source, R.id.textview1, "field 'filterTextView'", TextView.class);
    target.checkIcon = Utils.findRequiredViewAsType(source, R.id.image1, "field 'checkIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    MyRecipesFilterListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterTextView = null;
    target.checkIcon = null;
  }
}
