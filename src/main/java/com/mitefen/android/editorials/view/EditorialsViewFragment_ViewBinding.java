/*
 * Binds an editorials fragment to its layout. After the parent binding finishes its own lookups,
 * the constructor finds four required views in the source view by id and stores them in the
 * fragment's fields. Unbind clears them again before handing over to the parent, and the binding
 * keeps the fragment only until unbind.
 */
package com.mitefen.android.editorials.view;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.base.EmptyStateRecyclerViewFragment_ViewBinding;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class EditorialsViewFragment_ViewBinding extends EmptyStateRecyclerViewFragment_ViewBinding {
  public EditorialsViewFragment target;

  public EditorialsViewFragment_ViewBinding(EditorialsViewFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the id is absent or the view has another type; the quoted text names the field in
    // that error.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.editorialsExploreButton = Utils.findRequiredViewAsType(source, R.id.editorials_explore_button, "field 'editorialsExploreButton'", FloatingActionButton.class);
    target.editorialsExploreChip = Utils.findRequiredViewAsType(source, R.id.editorials_explore_chip, "field 'editorialsExploreChip'", TextView.class);
    target.editorialsExploreChipContainer = Utils.findRequiredViewAsType(source, R.id.editorials_explore_chip_container, "field 'editorialsExploreChipContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    EditorialsViewFragment target = this.target;
    // A second unbind fails here because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.editorialsExploreButton = null;
    target.editorialsExploreChip = null;
    target.editorialsExploreChipContainer = null;

    super.unbind();
  }
}
