/*
 * Assigns a grocery row's name and notes TextViews, found by id in the row view, to the holder's
 * fields, failing if either view is missing. unbind clears both fields and throws if it is called
 * again.
 */
package com.mitefen.android.grocerylist.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class GroceryListItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  public GroceryListItemAdapter.ViewHolder target;

  @UiThread
  public GroceryListItemAdapter$ViewHolder_ViewBinding(GroceryListItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.nameTextView = Utils.findRequiredViewAsType(source, R.id.nameText, "field 'nameTextView'", TextView.class);
    target.notesTextView = Utils.findRequiredViewAsType(source, R.id.notesText, "field 'notesTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    GroceryListItemAdapter.ViewHolder target = this.target;
    // target serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameTextView = null;
    target.notesTextView = null;
  }
}
