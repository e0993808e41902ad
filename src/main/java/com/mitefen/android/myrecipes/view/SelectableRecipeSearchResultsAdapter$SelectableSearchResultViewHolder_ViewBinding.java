/*
 * Binds the selection indicator and the scrim of a selectable search-result holder by id from the
 * item view. unbind sets both fields to null, and a second unbind throws.
 */
package com.mitefen.android.myrecipes.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SelectableRecipeSearchResultsAdapter$SelectableSearchResultViewHolder_ViewBinding implements Unbinder {
  public SelectableRecipeSearchResultsAdapter.SelectableSearchResultViewHolder target;

  @UiThread
  public SelectableRecipeSearchResultsAdapter$SelectableSearchResultViewHolder_ViewBinding(
      SelectableRecipeSearchResultsAdapter.SelectableSearchResultViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has the wrong type, so both
    // the card layout and the list layout for selectable items must contain iv_selected_indicator
    // as a CircleImageView and selected_scrim.
    target.selectedIndicator = Utils.findRequiredViewAsType(source, R.id.iv_selected_indicator, "field 'selectedIndicator'", CircleImageView.class);
    target.selectedScrim = Utils.findRequiredView(source, R.id.selected_scrim, "field 'selectedScrim'");
  }

  @CallSuper
  @Override
  public void unbind() {
    SelectableRecipeSearchResultsAdapter.SelectableSearchResultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectedIndicator = null;
    target.selectedScrim = null;
  }
}
