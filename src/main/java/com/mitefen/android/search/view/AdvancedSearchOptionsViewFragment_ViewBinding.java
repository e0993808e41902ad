/*
 * Connects the fragment's @BindView fields to views in an inflated layout, and later disconnects
 * them. The constructor looks up each required id in the source view and casts it to the field's
 * type. ButterKnife's findRequiredViewAsType throws when an id is missing or has the wrong type,
 * so binding fails before any field is used. unbind releases the same seven fields.
 */
package com.mitefen.android.search.view;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mitefen.android.R;
import com.mitefen.android.widgets.chips.IngredientTokenCompleteTextView;

public class AdvancedSearchOptionsViewFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null afterwards marks the bindings as cleared.
     */
    private AdvancedSearchOptionsViewFragment target;

    @UiThread
    public AdvancedSearchOptionsViewFragment_ViewBinding(AdvancedSearchOptionsViewFragment target, View source) {
        this.target = target;

        target.coursesSpinner = Utils.findRequiredViewAsType(source, R.id.search_filter_courses_spinner, "field 'coursesSpinner'", Spinner.class);
        target.dietaryRestrictionsSpinner = Utils.findRequiredViewAsType(source, R.id.search_filter_dietary_routines_spinner, "field 'dietaryRestrictionsSpinner'", Spinner.class);
        target.includeIngredientsTokenCompleteTextView = Utils.findRequiredViewAsType(source, R.id.search_filter_include_ingredients_token_complete_text_view, "field 'includeIngredientsTokenCompleteTextView'", IngredientTokenCompleteTextView.class);
        target.excludeIngredientsTokenCompleteTextView = Utils.findRequiredViewAsType(source, R.id.search_filter_exclude_ingredients_token_complete_text_view, "field 'excludeIngredientsTokenCompleteTextView'", IngredientTokenCompleteTextView.class);
        target.clearAllButton = Utils.findRequiredViewAsType(source, R.id.search_filter_clear_all_button, "field 'clearAllButton'", ImageButton.class);
        target.dietaryRestrictionsTitleTextView = Utils.findRequiredViewAsType(source, R.id.search_filter_dietary_routines_title, "field 'dietaryRestrictionsTitleTextView'", TextView.class);
        target.excludeIngredientsTitleTextView = Utils.findRequiredViewAsType(source, R.id.search_filter_exclude_ingredients_title, "field 'excludeIngredientsTitleTextView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AdvancedSearchOptionsViewFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes a second unbind throw instead of silently
        // repeating.
        this.target = null;

        // Nulling each field drops the fragment's references to the destroyed view hierarchy.
        target.coursesSpinner = null;
        target.dietaryRestrictionsSpinner = null;
        target.includeIngredientsTokenCompleteTextView = null;
        target.excludeIngredientsTokenCompleteTextView = null;
        target.clearAllButton = null;
        target.dietaryRestrictionsTitleTextView = null;
        target.excludeIngredientsTitleTextView = null;
    }
}
