package com.mitefen.android.widgets.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mitefen.android.recipe.model.api.IngredientInfo;

/**
 * Ingredient chips: each token is an IngredientInfo shown by its name; typed text that matches no
 * suggestion becomes an IngredientInfo of that name.
 */
public class IngredientTokenCompleteTextView extends TokenCompleteTextView<IngredientInfo> {

    public IngredientTokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View getViewForObject(IngredientInfo ingredient) {
        TextView chip = new TextView(getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        chip.setPadding(padding, padding / 2, padding, padding / 2);
        chip.setText(ingredient.getName());
        return chip;
    }

    @Override
    protected IngredientInfo defaultObject(String completionText) {
        return new IngredientInfo(completionText);
    }
}
