/*
 * Fills the activity's five view fields from a source view, and each lookup fails if its view is
 * missing or of the wrong type. unbind sets the same fields back to null and drops the target
 * reference.
 */
package com.mitefen.android.search.controller;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.veldarix.android.sdk.ui.view.AaZoneView;
import com.mitefen.android.R;
import com.mitefen.android.widgets.chips.IngredientTokenCompleteTextView;

public class UseUpLeftoversActivity_ViewBinding implements Unbinder {
  public UseUpLeftoversActivity target;

  public UseUpLeftoversActivity_ViewBinding(UseUpLeftoversActivity target, View source) {
    this.target = target;

    // Each description string is the field name that the failure message reports when the lookup
    // finds nothing.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.introView = Utils.findRequiredView(source, R.id.ll_use_up_leftovers_intro, "field 'introView'");
    target.rootView = Utils.findRequiredView(source, R.id.activity_root_view, "field 'rootView'");
    target.ingredientTokenCompleteTextView = Utils.findRequiredViewAsType(source, R.id.ingredient_token_complete_view, "field 'ingredientTokenCompleteTextView'", IngredientTokenCompleteTextView.class);
    target.publisherVeldaRixView = Utils.findRequiredViewAsType(source, R.id.publisherVeldaRixView, "field 'publisherVeldaRixView'", AaZoneView.class);
  }

  @Override
  public void unbind() {
    UseUpLeftoversActivity target = this.target;
    // A second unbind throws, because the target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.introView = null;
    target.rootView = null;
    target.ingredientTokenCompleteTextView = null;
    target.publisherVeldaRixView = null;
  }
}
