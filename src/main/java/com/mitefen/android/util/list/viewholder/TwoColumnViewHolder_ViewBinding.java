/*
 * Looks up the two text views of a TwoColumnViewHolder by id and assigns them to its fields, then
 * clears them again on unbind.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

public class TwoColumnViewHolder_ViewBinding implements Unbinder {
  public TwoColumnViewHolder target;

  public TwoColumnViewHolder_ViewBinding(TwoColumnViewHolder target, View source) {
    this.target = target;

    // The lookup throws an exception naming the field if the view is missing or of another type.
    target.detailsTextView = Utils.findRequiredViewAsType(source, R.id.textview_details, "field 'detailsTextView'", TextView.class);
    target.summaryTextView = Utils.findRequiredViewAsType(source, R.id.textview_summary, "field 'summaryTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    TwoColumnViewHolder target = this.target;
    // A second unbind throws, since target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailsTextView = null;
    target.summaryTextView = null;
  }
}
