/*
 * The view registers itself as its own touch and focus listener and keeps the caller's listeners
 * in fields. The clear icon then follows focus through onFocusChange and text through
 * onTextChanged, and a touch in the icon's area empties the text. setClearIconVisible swaps only
 * the right slot, so drawables in the other slots stay put.
 */
package com.mitefen.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.mitefen.android.R;

/**
 * An EditText with a clear icon in the right compound drawable slot, shown while it has focus and
 * text; touching the icon empties the text. Built like ClearableAutoCompleteTextView: the caller's
 * touch and focus listeners are kept and called after the view's own handling.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener, View.OnFocusChangeListener {

    public Drawable mCloseDrawable;
    public View.OnTouchListener onTouchListener;
    public View.OnFocusChangeListener onFocusChangeListener;

    public ClearableEditText(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 2 is the right slot, so a right drawable set in the layout becomes the clear icon
        // instead of the default.
        mCloseDrawable = getCompoundDrawables()[2];
        if (mCloseDrawable == null) {
            mCloseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_close_black_24dp);
        }
        // setClearIcon sets the bounds; setCompoundDrawables draws with those bounds, so without
        // them the icon would have no size.
        setClearIcon(mCloseDrawable);
        setClearIconVisible(false);
        // Calling super registers this view; the overrides below would only store it in the
        // fields.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        this.onTouchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        this.onFocusChangeListener = f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The hit test covers the icon's width inside the right padding: with width 300, padding
        // 16 and a 24px icon, touches with x above 260 count. Every event there is consumed so
        // ACTION_UP still arrives, and the caller's listener does not see it.
        if (getCompoundDrawables()[2] != null
                && motionEvent.getX() > getWidth() - getPaddingRight() - mCloseDrawable.getIntrinsicWidth()) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        // Returning false when there is no caller listener lets the EditText handle the touch
        // normally.
        return onTouchListener != null && onTouchListener.onTouch(view, motionEvent);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        setClearIconVisible(hasFocus && !TextUtils.isEmpty(getText()));
        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Clearing by touch passes through here too: the empty text hides the icon.
        setClearIconVisible(hasFocus() && !TextUtils.isEmpty(text));
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mCloseDrawable : null, drawables[3]);
    }

    public void setClearIcon(Drawable drawable) {
        // A null icon is ignored and the previous icon is kept.
        if (drawable == null) {
            return;
        }
        mCloseDrawable = drawable;
        mCloseDrawable.setBounds(0, 0, mCloseDrawable.getIntrinsicWidth(), mCloseDrawable.getIntrinsicHeight());
        // A visible icon is replaced with the new one at once, while a hidden icon stays hidden
        // until focus or text changes.
        if (getCompoundDrawables()[2] != null) {
            setClearIconVisible(true);
        }
    }
}
