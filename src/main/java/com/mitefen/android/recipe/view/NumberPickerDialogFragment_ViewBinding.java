/*
 * Binds the dialog's NumberPicker field to the view with id numberpicker_change and clears it on
 * unbind. The target reference is nulled on the first unbind, so a second unbind throws.
 */
package com.mitefen.android.recipe.view;

import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class NumberPickerDialogFragment_ViewBinding implements Unbinder {
  public NumberPickerDialogFragment target;

  public NumberPickerDialogFragment_ViewBinding(NumberPickerDialogFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks that view or the view is not a NumberPicker.
    target.numberPicker = Utils.findRequiredViewAsType(source, R.id.numberpicker_change, "field 'numberPicker'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    NumberPickerDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberPicker = null;
  }
}
