/*
 * Binds the recyclerview view of AccountUpsellViewFragment on top of the parent binding. The
 * constructor requires the view to exist, and unbind clears it before the parent clears its own
 * fields.
 */
package com.mitefen.android.authentication.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.RecyclerViewFragment_ViewBinding;

public class AccountUpsellViewFragment_ViewBinding extends RecyclerViewFragment_ViewBinding {
  public AccountUpsellViewFragment target;

  public AccountUpsellViewFragment_ViewBinding(AccountUpsellViewFragment target, View source) {
    super(target, source);
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks R.id.recyclerview or the view is not a
    // RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AccountUpsellViewFragment target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
