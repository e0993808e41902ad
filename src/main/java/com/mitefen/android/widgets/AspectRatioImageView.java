/*
 * Sizes an image view so that its height follows the drawable's shape at whatever width the parent
 * offers.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectRatioImageView extends AppCompatImageView {

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int intrinsicWidth = getDrawable() != null ? getDrawable().getIntrinsicWidth() : 0;
        // With no drawable, or a zero intrinsic width, the normal measurement runs instead, which
        // also avoids a division by zero.
        if (intrinsicWidth == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // A width of 1080 with a 400 by 300 drawable gives 1080 * 300 / 400 = 810.
            int measuredHeight = measuredWidth * getDrawable().getIntrinsicHeight() / intrinsicWidth;
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }
}
