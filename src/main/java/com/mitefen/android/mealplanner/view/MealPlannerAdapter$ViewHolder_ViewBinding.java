/*
 * Connects a MealPlannerAdapter.ViewHolder to the views inside its row layout. The constructor
 * looks up each view by id under the given source view and stores it in the holder's fields.
 * unbind reverses this by clearing those fields and dropping the held target.
 */
package com.mitefen.android.mealplanner.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MealPlannerAdapter$ViewHolder_ViewBinding implements Unbinder {
  public MealPlannerAdapter.ViewHolder target;

  public MealPlannerAdapter$ViewHolder_ViewBinding(MealPlannerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws if the id is absent under source, and the quoted string names the
    // field in that error.
    target.mealIndicator = Utils.findRequiredView(source, R.id.meal_planner_item_type_indicator, "field 'mealIndicator'");
    target.text = Utils.findRequiredViewAsType(source, R.id.meal_planner_text_field, "field 'text'", TextView.class);
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.meal_planner_item_photo, "field 'backgroundImage'", ImageView.class);
    target.scrim = Utils.findRequiredView(source, R.id.meal_planner_item_imagescrim, "field 'scrim'");
    target.selectedIndicator = Utils.findRequiredViewAsType(source, R.id.meal_planner_item_selected_indicator, "field 'selectedIndicator'", CircleImageView.class);
  }

  @Override
  public void unbind() {
    MealPlannerAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mealIndicator = null;
    target.text = null;
    target.backgroundImage = null;
    target.scrim = null;
    target.selectedIndicator = null;
  }
}
