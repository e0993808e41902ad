/*
 * ShapeDrawable draws the coloured oval, and draw then adds an icon or a text centred on the
 * bounds. Builder collects the sizes, text colour and style, and its build methods pass it to the
 * private constructor, which copies those values. A drawable therefore keeps its settings if the
 * builder is changed later. build gives a text and no icon; buildRes gives an icon and no text.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * A filled circle with a short text, or an icon, centred on it: folder initials, badges. Made with
 * {@link Builder}; its intrinsic size is the width and height given there (-1 when none).
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final Drawable icon;
    private final int width;
    private final int height;
    private final int fontSize;

    private TextDrawable(Builder builder, String text, Drawable icon, @ColorInt int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        // Text is upper-cased once here, so getText returns the text as it is drawn.
        this.text = builder.toUpperCase && text != null ? text.toUpperCase() : text;
        this.icon = icon;
        this.width = builder.width;
        this.height = builder.height;
        this.fontSize = builder.fontSize;
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    @Override
    public void draw(Canvas canvas) {
        // The oval is drawn first so the icon or text lands on top of it.
        super.draw(canvas);
        Rect r = getBounds();
        if (icon != null) {
            // An icon with no intrinsic size takes half the bounds: bounds of 48 by 48 give a 24
            // by 24 icon around the centre.
            int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : r.width() / 2;
            int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : r.height() / 2;
            icon.setBounds(r.centerX() - w / 2, r.centerY() - h / 2, r.centerX() + w / 2, r.centerY() + h / 2);
            icon.draw(canvas);
        } else if (text != null) {
            // With no font size set, the text is half the smaller side, so a 40 by 60 drawable
            // gets 20px text.
            textPaint.setTextSize(fontSize > 0 ? fontSize : Math.min(r.width(), r.height()) / 2f);
            // ascent is negative, so this moves the baseline below the centre to centre the
            // glyphs. An ascent of -14 and a descent of 4 put the baseline 5 below the centre.
            float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(text, r.centerX(), y, textPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    /** The text size in pixels, or -1 when it follows the drawable's size. */
    public int getFontSize() {
        return fontSize;
    }

    public String getText() {
        return text;
    }

    public static class Builder {
        private final Context context;
        private int width = -1;
        private int height = -1;
        private int fontSize = -1;
        /**
         * The text colour is opaque white in ARGB.
         */
        private int textColor = 0xFFFFFFFF;
        private boolean bold;
        private boolean toUpperCase;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder widthRes(@DimenRes int id) {
            // Dimension resources are turned into whole pixels here, so width, height and font
            // size are all stored in pixels.
            width = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder heightRes(@DimenRes int id) {
            height = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder fontSizeRes(@DimenRes int id) {
            fontSize = context.getResources().getDimensionPixelSize(id);
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        /** The text on a circle of {@code color}. */
        public TextDrawable build(String text, @ColorInt int color) {
            return new TextDrawable(this, text, null, color);
        }

        /** The icon {@code drawableRes} on a circle of the colour resource {@code colorRes}. */
        public TextDrawable buildRes(@DrawableRes int drawableRes, @ColorRes int colorRes) {
            // Both resources are resolved against the builder's context when the drawable is
            // built.
            return new TextDrawable(this, null, ContextCompat.getDrawable(context, drawableRes),
                    ContextCompat.getColor(context, colorRes));
        }
    }
}
