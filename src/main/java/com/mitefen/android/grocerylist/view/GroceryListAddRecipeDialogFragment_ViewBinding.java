/*
 * Connects the dialog fragment's view fields to views in an inflated layout and releases them
 * again. The constructor looks the views up by id. The recycler view is required, while the
 * toolbar and both buttons may be absent and then stay null, which is why the fragment checks them
 * before use.
 */
package com.mitefen.android.grocerylist.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class GroceryListAddRecipeDialogFragment_ViewBinding implements Unbinder {
  public GroceryListAddRecipeDialogFragment target;

  @UiThread
  public GroceryListAddRecipeDialogFragment_ViewBinding(GroceryListAddRecipeDialogFragment target,
      View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.cancelButton = Utils.findOptionalViewAsType(source, R.id.cancel_button, "field 'cancelButton'", Button.class);
    target.addIngredientsButton = Utils.findOptionalViewAsType(source, R.id.add_ingredients_button, "field 'addIngredientsButton'", TextView.class);
  }

  /**
   * Clears all four view fields so the fragment holds no views once its view is gone. A second
   * call throws, because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    GroceryListAddRecipeDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.toolbar = null;
    target.cancelButton = null;
    target.addIngredientsButton = null;
  }
}
