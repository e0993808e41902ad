/*
 * Keeps a rating clamped to 0..STAR_COUNT and draws it as STAR_COUNT star paths in one row. Each
 * star is drawn in the empty paint, then drawn again in the filled paint, clipped to the part of
 * the rating that falls on it. Taps count only while a listener is set and the view is enabled.
 * The star under the lifted finger becomes the rating, and that rating goes to the listener.
 */
package com.mitefen.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars filled up to the rating (fractions fill part of a star). A view with an
 * OnRatingChangedListener takes taps: a tap on the n-th star sets the rating to n.
 */
public class StarRatingView extends View {

    public interface OnRatingChangedListener {
        void onRatingChanged(double rating);
    }

    public static final int STAR_COUNT = 5;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One path is reused for every star, and buildStar rewrites it before each draw.
     */
    private final Path star = new Path();
    private double rating;
    private OnRatingChangedListener onRatingChangedListener;

    public StarRatingView(Context context) {
        this(context, null);
    }

    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(Color.rgb(0xF5, 0xA6, 0x23));
        emptyPaint.setColor(Color.LTGRAY);
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        // Values outside the range are clamped, so 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public void setOnRatingChangedListener(OnRatingChangedListener listener) {
        this.onRatingChangedListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onRatingChangedListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Every event is consumed so the view keeps getting the whole gesture, but only ACTION_UP
        // sets the rating.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float starWidth = (float) getWidth() / STAR_COUNT;
            // A tap at x 130 on a view 250 wide uses a star width of 50. 130 / 50 = 2.6, which
            // truncates to 2, plus 1 gives 3. The min turns a tap at the very right edge, 5 + 1,
            // back into 5.
            setRating(Math.min(STAR_COUNT, (int) (event.getX() / starWidth) + 1));
            onRatingChangedListener.onRatingChanged(rating);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 16dp per star, so the view asks for STAR_COUNT of these across and one high.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size * STAR_COUNT, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float starWidth = (float) getWidth() / STAR_COUNT;
        // The radius lets a star fit both its slot width and the view height.
        float radius = Math.min(starWidth, getHeight()) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            buildStar(starWidth * i + starWidth / 2f, getHeight() / 2f, radius);
            canvas.drawPath(star, emptyPaint);
            // This is the share of star i to fill. A rating of 3.4 gives 1 for stars 0 to 2, 0.4
            // for star 3 and 0 for star 4.
            double fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(starWidth * i, 0, (float) (starWidth * (i + fill)), getHeight());
                canvas.drawPath(star, filledPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float cx, float cy, float radius) {
        star.reset();
        for (int point = 0; point < 10; point++) {
            // Ten points around the centre, 36 degrees apart, starting straight up at -90 degrees.
            // Even points are the tips at the full radius; odd points are the inner corners at
            // 0.45 of it.
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float r = point % 2 == 0 ? radius : radius * 0.45f;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (point == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }
}
