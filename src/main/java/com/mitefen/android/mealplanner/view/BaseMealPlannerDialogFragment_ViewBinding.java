/*
 * Fills the dialog fragment's view fields with the views found by id in the inflated layout, and
 * clears them again on unbind. Each lookup is required, so a layout that lacks one of these ids,
 * or holds a view of another type there, fails at bind time and leaves no field null.
 */
package com.mitefen.android.mealplanner.view;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.ClearableAutoCompleteTextView;
import com.mitefen.android.widgets.HorizontalPicker;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class BaseMealPlannerDialogFragment_ViewBinding implements Unbinder {
  public BaseMealPlannerDialogFragment target;

  public BaseMealPlannerDialogFragment_ViewBinding(BaseMealPlannerDialogFragment target,
      View source) {
    // The target is kept so that unbind can later clear the same fragment's fields.
    this.target = target;

    target.calendarView = Utils.findRequiredViewAsType(source, R.id.fragment_meal_planner_dialog_calendar, "field 'calendarView'", MaterialCalendarView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.textEntryView = Utils.findRequiredViewAsType(source, R.id.fragment_meal_planner_dialog_edit_text, "field 'textEntryView'", ClearableAutoCompleteTextView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.fragment_meal_planner_dialog_spinner, "field 'spinner'", AppCompatSpinner.class);
    target.servingsPicker = Utils.findRequiredViewAsType(source, R.id.fragment_meal_planner_dialog_servings_picker, "field 'servingsPicker'", HorizontalPicker.class);
    target.servingsHeader = Utils.findRequiredView(source, R.id.fragment_meal_planner_dialog_servings_header, "field 'servingsHeader'");
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.fragment_meal_planner_dialog_image, "field 'backgroundImage'", ImageView.class);
    target.backgroundImageScrim = Utils.findRequiredView(source, R.id.fragment_meal_planner_dialog_image_scrim, "field 'backgroundImageScrim'");
  }

  @Override
  public void unbind() {
    BaseMealPlannerDialogFragment target = this.target;
    // A second unbind is rejected, because the first one already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are nulled, which marks the bindings as cleared;
    // afterwards the fragment no longer references the released views.
    this.target = null;

    target.calendarView = null;
    target.toolbar = null;
    target.textEntryView = null;
    target.spinner = null;
    target.servingsPicker = null;
    target.servingsHeader = null;
    target.backgroundImage = null;
    target.backgroundImageScrim = null;
  }
}
