package com.mitefen.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mitefen.android.R;

/**
 * Draws a filled isosceles triangle across the view's full measured bounds.
 */
public class TriangleShapeView extends View {
    public int fillColor;
    public final Paint fillPaint = new Paint();

    public TriangleShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public final void init(AttributeSet attrs) {
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.TriangleShapeView, 0, 0);
        try {
            // Defaults to transparent, so nothing shows until a fill color is given.
            fillColor = a.getColor(R.styleable.TriangleShapeView_triangleFillColor, Color.TRANSPARENT);
        } finally {
            a.recycle();
        }

        this.fillPaint.setStyle(Paint.Style.FILL);
        // Anti-aliasing keeps the sloped edges smooth.
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setColor(fillColor);

        if(!isInEditMode()) {
            setBackground(null);
        }
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        this.fillPaint.setColor(fillColor);
        requestLayout();
        invalidate();
    }

    /**
     * All background setters are ignored so the only thing drawn is the triangle.
     */
    @Override
    public void setBackground(Drawable background) {
    }

    @Override
    public void setBackgroundColor(int color) {
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every draw from the current measured size.
        canvas.drawPath(getTrianglePath(), fillPaint);
    }

    /**
     * Create a triangle with points A,B,C
     * Points A and B are located at the bottom left and
     * bottom right of the view respectively and Point C
     * is at the top of the view, halfway across its width.
     *
     *                        C
     *
     *                        *
     *
     *                  *--------------*
     *                  A              B
     */
    private Path getTrianglePath() {
        // Point A
        Point p1 = new Point(0, getMeasuredHeight());
        // Point B
        Point p2 = new Point(p1.x + getMeasuredWidth(), p1.y);
        // Point C
        Point p3 = new Point(p1.x + (getMeasuredWidth()/2), p1.y - getMeasuredHeight());

        // For a 100 by 40 view: A(0, 40), B(100, 40), C(50, 0). An odd width rounds C down, so 101
        // gives x = 50.
        Path path = new Path();
        path.moveTo(p1.x, p1.y); // Start
        path.lineTo(p2.x, p2.y); // Create a line from point A to point B
        // Filling closes the path from C back to A, so no third line is needed.
        path.lineTo(p3.x, p3.y); // Create a line from point B to point C

        return path;
    }
}
