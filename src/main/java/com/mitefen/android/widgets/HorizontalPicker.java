/*
 * Shows an array of values as TextViews in one horizontal LinearLayout inside the scroll view.
 * setValues rebuilds that row and clears the selection. setSelectedItem restyles every child and
 * scrolls the chosen one towards the centre. A tap calls setSelectedItem and then reports the
 * index to the listener.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of values that scrolls sideways; tapping one selects it. The selected value is bold and
 * scrolled into view.
 */
public class HorizontalPicker extends HorizontalScrollView {

    public interface OnItemSelected {
        void onItemSelected(int index);
    }

    private final LinearLayout row;
    private OnItemSelected onItemSelected;
    private int selectedItem = -1;
    private CharSequence[] values = new CharSequence[0];

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setValues(CharSequence[] values) {
        this.values = values;
        row.removeAllViews();
        // 16dp converted to pixels. Each value gets this padding on the left and right and half of
        // it above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < values.length; i++) {
            final int index = i;
            TextView value = new TextView(getContext());
            value.setText(values[i]);
            value.setGravity(Gravity.CENTER);
            value.setPadding(padding, padding / 2, padding, padding / 2);
            value.setOnClickListener(v -> {
                setSelectedItem(index);
                if (onItemSelected != null) {
                    onItemSelected.onItemSelected(index);
                }
            });
            row.addView(value);
        }
        // -1 means nothing is selected among the new values.
        selectedItem = -1;
    }

    public CharSequence[] getValues() {
        return values;
    }

    public void setOnItemSelectedListener(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(int index) {
        for (int i = 0; i < row.getChildCount(); i++) {
            ((TextView) row.getChildAt(i)).setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
        }
        selectedItem = index;
        // An index outside the row, such as -1, leaves every value unbolded and does not scroll.
        if (index >= 0 && index < row.getChildCount()) {
            final TextView selected = (TextView) row.getChildAt(index);
            // The scroll is posted so it runs after layout, when the child's left and width are
            // known. The target centres the value: left 300 and width 100 in a picker 400 wide
            // scroll to 300 - 150 = 150.
            post(() -> smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0));
        }
    }
}
