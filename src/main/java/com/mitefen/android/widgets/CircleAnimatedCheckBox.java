/*
 * A CheckBox that draws an outlined ring around its center and animates the ring outward while
 * pressed and back when released. init builds the paints, reads the color and ring width from XML
 * attributes, and creates an animator on the "animationProgress" property. setPressed drives that
 * animator, whose setter stores the offset and invalidates, so onDraw redraws the ring at
 * pressedRingRadius plus the offset. onSizeChanged supplies the center and the base radius.
 */
package com.mitefen.android.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.mitefen.android.R;

public class CircleAnimatedCheckBox extends CheckBox
{
    /**
     * The ring's current outward offset in pixels, from 0 up to pressedRingWidth; the animator
     * writes it through setAnimationProgress.
     */
    private float animationProgress;
    private int centerX;
    private int centerY;
    private int defaultColor = Color.BLACK;
    private Paint focusPaint;
    private Paint circlePaint;
    private int pressedRingRadius;
    private int pressedRingWidth;
    private int pressedColor;
    private ObjectAnimator pressedAnimator;
    private static final int ANIMATION_TIME_ID = android.R.integer.config_shortAnimTime;
    private static final int DEFAULT_PRESSED_RING_WIDTH_DIP = 4;
    private static final int PRESSED_COLOR_LIGHTUP = 10;
    private static final int PRESSED_RING_ALPHA = 75;

    public CircleAnimatedCheckBox(Context context)
    {
        super(context);
        init(context, null);
    }

    public CircleAnimatedCheckBox(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public CircleAnimatedCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Lightens a color by set amount.
     */
    private int getHighlightColor(int color, int amount)
    {
        // Each RGB channel gains amount and is capped at 255, while alpha is kept. For example,
        // 0xFF808080 plus 10 gives 0xFF8A8A8A, and a channel at 250 stops at 255.
        return Color.argb(Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount));
    }

    private void hidePressedRing()
    {
        // Animates from the current progress down to zero.
        pressedAnimator.setFloatValues(animationProgress, 0);
        pressedAnimator.start();
    }

    private void init(Context context, AttributeSet attrs)
    {
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);

        focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        focusPaint.setStyle(Paint.Style.STROKE);

        // The default ring width is 4 dp in pixels, for example 8 px at density 2.0; a
        // checkBoxPressedRingWidth attribute replaces it.
        pressedRingWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_PRESSED_RING_WIDTH_DIP, getResources().getDisplayMetrics());

        int color = Color.BLACK;
        if (attrs != null)
        {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleAnimatedCheckBox);
            color = a.getColor(R.styleable.CircleAnimatedCheckBox_checkBoxColor, Color.BLACK);
            // The int cast truncates the dimension to whole pixels.
            pressedRingWidth = (int) a.getDimension(R.styleable.CircleAnimatedCheckBox_checkBoxPressedRingWidth, pressedRingWidth);
            a.recycle();
        }

        setColor(color);

        focusPaint.setStrokeWidth(pressedRingWidth);

        // Load animation time
        int animationTime = getResources().getInteger(ANIMATION_TIME_ID);

        // Begin pressing logic
        pressedAnimator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        // The animator calls setAnimationProgress by property name on each frame; its start and
        // end values are replaced on every press or release.
        pressedAnimator.setDuration(animationTime);
    }

    private void setColor(int color)
    {
        defaultColor = color;
        pressedColor = getHighlightColor(defaultColor, PRESSED_COLOR_LIGHTUP);
        circlePaint.setColor(defaultColor);
        // Alpha 75 is applied after the color because setting a color also replaces the paint's
        // alpha.
        circlePaint.setAlpha(PRESSED_RING_ALPHA);
        focusPaint.setColor(defaultColor);
        invalidate();
    }

    private void showPressedRing()
    {
        // Starting from the current progress rather than 0 lets a press during a running release
        // continue from where the ring is.
        pressedAnimator.setFloatValues(animationProgress, pressedRingWidth);
        pressedAnimator.start();
    }

    public float getAnimationProgress()
    {
        return animationProgress;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Draw the pressed state ring
        canvas.drawCircle(centerX, centerY, pressedRingRadius + animationProgress, focusPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        centerX = (width / 2);
        centerY = (height / 2);
        // The base radius keeps one and a half ring widths inside the smaller side. For example,
        // 100x80 with a 4 px width gives 40 - 4 - 2 = 34, which grows to 38 when fully pressed.
        pressedRingRadius = Math.min(width, height) / 2 - pressedRingWidth - pressedRingWidth / 2;
    }

    public void setAnimationProgress(float radius)
    {
        this.animationProgress = radius;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        // The null check covers calls that arrive before init has created the paint.
        if (circlePaint != null)
        {
            circlePaint.setColor(pressed ? pressedColor : defaultColor);
        }
        if (pressed)
        {
            showPressedRing();
        }
        else
        {
            hidePressedRing();
        }
    }
}
