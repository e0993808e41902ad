/*
 * Finds the edit dialog's four EditText views by id in the inflated content view and assigns them
 * to the fragment's fields, failing if any view is missing or of the wrong type. unbind nulls
 * those fields and may run only once per binding.
 */
package com.mitefen.android.grocerylist.view;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class GroceryListEditDialogFragment_ViewBinding implements Unbinder {
  public GroceryListEditDialogFragment target;

  @UiThread
  public GroceryListEditDialogFragment_ViewBinding(GroceryListEditDialogFragment target,
      View source) {
    this.target = target;

    target.nameEditText = Utils.findRequiredViewAsType(source, R.id.nameEditText, "field 'nameEditText'", EditText.class);
    target.quantityEditText = Utils.findRequiredViewAsType(source, R.id.quantityEditText, "field 'quantityEditText'", EditText.class);
    target.notesEditText = Utils.findRequiredViewAsType(source, R.id.notesEditText, "field 'notesEditText'", EditText.class);
    target.departmentEditText = Utils.findRequiredViewAsType(source, R.id.departmentEditText, "field 'departmentEditText'", EditText.class);
  }

  @Override
  public void unbind() {
    GroceryListEditDialogFragment target = this.target;
    // target serves as the bound flag, so a second unbind throws because target has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEditText = null;
    target.quantityEditText = null;
    target.notesEditText = null;
    target.departmentEditText = null;
  }
}
