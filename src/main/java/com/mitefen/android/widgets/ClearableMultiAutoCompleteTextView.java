/*
 * Text field with multiple autocompletion that shows a clear icon in its right compound drawable
 * slot and empties the text when that icon is tapped. init registers the view as its own touch,
 * focus and text listener. The overridden listener setters only store caller listeners, which
 * onTouch and onFocusChange then forward to. The icon is shown or hidden through
 * setClearIconVisible, driven by text changes and focus changes.
 */
package com.mitefen.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.mitefen.android.R;

public class ClearableMultiAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView
        implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    public OnClearListener onClearListener;

    /**
     * Icon placed in the right slot when shown. Whether that slot is non-null is the only record
     * of visibility.
     */
    public Drawable mCloseDrawable;

    public OnTouchListener onTouchListener;

    public OnFocusChangeListener onFocusChangeListener;

    public interface OnClearListener {
        void onTextCleared();
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    public ClearableMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Save the OnTouchListener that was attached to the EditText
     * so that we can call it from our onTouch().
     *
     * @param onTouchListener The custom OnTouchListener
     */
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        // Not passed to super, because init made this view the real listener. Replacing it would
        // disable the clear icon.
        this.onTouchListener = onTouchListener;
    }

    /**
     * Save the OnFocusChangeListener that was attached so that
     * we can call it from our onFocusChange().
     *
     * @param onFocusChangeListener The OnFocusChangeListener
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.onFocusChangeListener = onFocusChangeListener;
    }

    /**
     * This is where we do something when the clear icon is pressed, or
     * if nothing, call the onTouchListener that was saved above.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Drawable x = getCompoundDrawables()[2];
        // Hit area is the icon width left of the right padding. For example, width 400, padding 16
        // and icon 48 give x > 336.
        if (x != null && motionEvent.getX() > getWidth() - getPaddingRight() - x.getIntrinsicWidth()) {
            // Every event inside the area returns true so the gesture is consumed, but the text
            // clears only on ACTION_UP.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (onClearListener != null) {
                    onClearListener.onTextCleared();
                }
            }
            return true;
        }
        // Outside the icon, returns false when no listener is stored, so normal touch handling
        // continues.
        return onTouchListener != null && onTouchListener.onTouch(view, motionEvent);
    }

    @Override
    public void afterTextChanged(Editable s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Overrides TextView's hook and is also the TextWatcher callback, so it can run twice per
        // edit. The idempotent visibility check makes the repeat harmless.
        super.onTextChanged(s, start, before, count);
        setClearIconVisible(!TextUtils.isEmpty(s));
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void init() {
        // A right drawable given in XML takes priority over the default icon.
        mCloseDrawable = getCompoundDrawables()[2];

        if (mCloseDrawable == null) {
            mCloseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_close_black_24dp);
        }

        if (mCloseDrawable != null) {
            // Bounds are required because setCompoundDrawables, unlike its intrinsic-bounds
            // variant, draws using the drawable's own bounds.
            mCloseDrawable.setBounds(0, 0, mCloseDrawable.getIntrinsicWidth(), mCloseDrawable.getIntrinsicHeight());
        }

        setClearIconVisible(false);

        // Calls super directly, because the overrides here would only store the listener.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus shows the icon only if there is text. Losing focus always hides it.
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }

        if (onFocusChangeListener != null) {
            onFocusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    /**
     * Displays or hides the close drawable
     */
    private void setClearIconVisible(boolean visible) {
        boolean wasVisible = (getCompoundDrawables()[2] != null);
        if (visible != wasVisible) {
            Drawable x = (visible ? mCloseDrawable : null);
            // Only the right slot changes. The other three drawables are passed back unchanged.
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], x, getCompoundDrawables()[3]);
        }
    }

    /**
     * Allow for a custom close drawable to be used for clearing EditText
     */
    public void setClearIcon(Drawable drawable) {
        mCloseDrawable = drawable;
        // The new icon takes effect the next time the icon goes from hidden to shown.
        if (mCloseDrawable == null) return;
        mCloseDrawable.setBounds(0, 0, mCloseDrawable.getIntrinsicWidth(), mCloseDrawable.getIntrinsicHeight());
    }

}
