/*
 * Binds the extra views of an EditableTwoColumnViewHolder after the parent binding's constructor
 * has bound the two-column views, and nulls them on unbind. Both extra views are required, so a
 * missing one makes construction throw.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.mitefen.android.R;

public class EditableTwoColumnViewHolder_ViewBinding extends TwoColumnViewHolder_ViewBinding {
  public EditableTwoColumnViewHolder target;

  @UiThread
  public EditableTwoColumnViewHolder_ViewBinding(EditableTwoColumnViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.editButton = Utils.findRequiredViewAsType(source, R.id.imageButtonEdit, "field 'editButton'", ImageButton.class);
    target.swipeableContainer = Utils.findRequiredView(source, R.id.viewSwipeable, "field 'swipeableContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EditableTwoColumnViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editButton = null;
    target.swipeableContainer = null;

    // Own fields are cleared first, then the parent clears the inherited ones. This call is
    // reached only if this binding was not already cleared.
    super.unbind();
  }
}
