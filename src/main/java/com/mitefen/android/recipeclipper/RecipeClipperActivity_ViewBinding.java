/*
 * Binds the activity's five public view fields from a source view, where each lookup fails with an
 * error naming the field if the view is absent or, for the typed ones, of the wrong class. unbind
 * clears the fields and may run only once.
 */
package com.mitefen.android.recipeclipper;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.ClearableEditText;

public class RecipeClipperActivity_ViewBinding implements Unbinder {
  public RecipeClipperActivity target;

  /**
   * Keeps the target so unbind can null its fields later.
   */
  public RecipeClipperActivity_ViewBinding(RecipeClipperActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.addressBar = Utils.findRequiredViewAsType(source, R.id.clipper_address_bar, "field 'addressBar'", ClearableEditText.class);
    target.emptyView = Utils.findRequiredView(source, R.id.clipper_empty_list, "field 'emptyView'");
    target.clipRecipeButton = Utils.findRequiredView(source, R.id.clipper_clip_button, "field 'clipRecipeButton'");
    target.rootView = Utils.findRequiredView(source, R.id.root_view, "field 'rootView'");
  }

  @Override
  public void unbind() {
    RecipeClipperActivity target = this.target;
    // A second call finds target already null and throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.addressBar = null;
    target.emptyView = null;
    target.clipRecipeButton = null;
    target.rootView = null;
  }
}
