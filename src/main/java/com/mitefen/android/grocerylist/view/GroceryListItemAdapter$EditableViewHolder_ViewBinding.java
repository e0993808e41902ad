/*
 * Binds an editable grocery row. The parent binding first fills nameTextView and notesTextView.
 * This binding then assigns the delete button from R.id.icon and the info button from
 * R.id.infoButton. unbind clears these two fields before delegating to the parent.
 */
package com.mitefen.android.grocerylist.view;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import com.mitefen.android.R;
import butterknife.internal.Utils;

public class GroceryListItemAdapter$EditableViewHolder_ViewBinding extends GroceryListItemAdapter$ViewHolder_ViewBinding {
  public GroceryListItemAdapter.EditableViewHolder target;

  @UiThread
  public GroceryListItemAdapter$EditableViewHolder_ViewBinding(GroceryListItemAdapter.EditableViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    target.deleteButton = Utils.findRequiredViewAsType(source, R.id.icon, "field 'deleteButton'", ImageView.class);
    target.infoButton = Utils.findRequiredViewAsType(source, com.mitefen.android.R.id.infoButton, "field 'infoButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    GroceryListItemAdapter.EditableViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteButton = null;
    target.infoButton = null;

    // The parent unbind clears the name and notes fields and drops its own target.
    super.unbind();
  }
}
