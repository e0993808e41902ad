/*
 * Binds and unbinds the single text view of an UpsellAdapter row holder; unbinding twice throws an
 * IllegalStateException.
 */
package com.mitefen.android.authentication.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class UpsellAdapter$ViewHolder_ViewBinding implements Unbinder {
  public UpsellAdapter.ViewHolder target;

  public UpsellAdapter$ViewHolder_ViewBinding(UpsellAdapter.ViewHolder target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    UpsellAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
