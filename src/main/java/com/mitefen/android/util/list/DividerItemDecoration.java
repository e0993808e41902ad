/*
 * Reserves room under each list item for the divider in getItemOffsets and paints the divider into
 * that room in onDraw. Both methods skip the same last adapter position and use the drawable's
 * intrinsic height, so the gap and the painted line stay the same size. A null drawable turns off
 * both.
 */
package com.mitefen.android.util.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a horizontal divider below every item of a vertical list but the last. With no divider
 * given, the theme's android:listDivider is used.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public DividerItemDecoration(Context context, Drawable divider) {
        // The theme is read only when no drawable was passed and a context is given; with neither,
        // divider stays null.
        if (divider == null && context != null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            // Recycling must come after getDrawable, because the TypedArray must not be read once
            // it is recycled.
            a.recycle();
        }
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, position 4 gets an empty rect and positions 0 to 3 get the divider's
        // height below them.
        if (divider == null || parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.setEmpty();
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Left and right padding keep the divider inside the list's padded area.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            // Starting below the child's bottom margin puts the divider in the extra space that
            // getItemOffsets added beyond that margin.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(c);
        }
    }
}
