/*
 * Adds a clear button to an autocomplete text field. A close icon fills the right
 * compound-drawable slot only while the field has focus and holds text, and tapping it empties the
 * field. In init the view registers itself as its own touch, focus and text listener. Listeners
 * set from outside are kept in fields and called after the view handles each event. When the
 * parent is a TextInputLayout, that hint is also passed to the keyboard's input connection.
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
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.google.android.material.textfield.TextInputLayout;

public class ClearableAutoCompleteTextView extends AppCompatAutoCompleteTextView implements View.OnTouchListener,
        View.OnFocusChangeListener, TextWatcher {

    public interface OnClearListener {
        void onTextCleared();
    }

    /**
     * This icon is put into and taken out of the right slot; whether that slot is non-null is how
     * the rest of the class tells if the icon is showing.
     */
    public Drawable mCloseDrawable;
    public boolean clearable = true;
    public View.OnTouchListener onTouchListener;
    public View.OnFocusChangeListener onFocusChangeListener;
    public OnClearListener onClearListener;

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // Overridden so callers cannot replace the view's own touch handler; their listener is
        // called from onTouch instead.
        this.onTouchListener = l;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener f) {
        this.onFocusChangeListener = f;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        //手指抬起时处理
        if (getCompoundDrawables()[2] != null) {
            //宽度校验
            boolean tappedX = motionEvent.getX() > (getWidth()
                    - getPaddingRight() - getCompoundDrawables()[2].getIntrinsicWidth());
            // The hit area is a strip on the right as wide as the icon: with width 600, right
            // padding 16 and a 48-wide icon, any x above 536 counts.
            if (tappedX) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Setting empty text triggers onTextChanged, which hides the icon again.
                    setText("");
                    if (onClearListener != null) {
                        onClearListener.onTextCleared();
                    }
                }
                // While the icon shows, every event in its area is consumed and never reaches the
                // outside listener, but only ACTION_UP clears the text.
                return true;
            }
        }
        if (onTouchListener != null && onTouchListener.onTouch(view, motionEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        //edittext焦点改变时，只有当输入框的文本不为空时，删除按钮才显示出来
        if (hasFocus) {
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        //在外层需要处理焦点改变后的事件，则封装回调
        if (onFocusChangeListener != null)
            onFocusChangeListener.onFocusChange(view, hasFocus);
    }

    /**
     * Acts both as the TextView hook and as the watcher registered in init, so it can run twice
     * for one change; the second call does nothing because the icon already matches.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(s, start, lengthBefore, lengthAfter);
        //edittext内容变化时，只有当输入框的文本不为空时，删除按钮才显示出来
        setClearIconVisible(!TextUtils.isEmpty(s));
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * 初始化，给edittext添加右侧Drawable，设置文本监听，初始化删除按钮为隐藏
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        //获取右侧位置上设置的drawable（rightDrawable）
        mCloseDrawable = getCompoundDrawables()[2];
        // A right drawable given in XML becomes the close icon, otherwise the default is loaded;
        // its bounds are set because setCompoundDrawables draws with the drawable's own bounds.
        if (mCloseDrawable == null) {
            // 定义默认清除图标
            mCloseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_close_black_24dp);
        }
        //设置宽高
        if (mCloseDrawable != null)
            mCloseDrawable.setBounds(0, 0, mCloseDrawable.getIntrinsicWidth(), mCloseDrawable.getIntrinsicHeight());
        //初始化为不显示
        setClearIconVisible(false);
        //设置内容改变监听，重写其三个方法，但这之中只有onTextChanged()方法是需要的
        this.addTextChangedListener(this);
        //设置ClearableEditText的触摸事件监听，处理右侧图标点击事件
        super.setOnTouchListener(this);
        //设置焦点变化事件监听
        super.setOnFocusChangeListener(this);
    }

    // 设置删除图标的显示与隐藏。
    private void setClearIconVisible(boolean visible) {
        // 如果删除图标已显示并且visible为false or 删除图标未显示并且visible为true
        if (visible == (getCompoundDrawables()[2] != null)) {
            // Returns early when the slot already matches the request, so repeated text and focus
            // updates leave the drawables untouched.
            return;
        }
        // 决定删除图标是否显示
        Drawable right = visible && clearable ? mCloseDrawable : null;
        // 设置删除按钮显示或隐藏
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    /**
     * 设置清除图标
     */
    public void setClearIcon(Drawable drawable) {
        // Only replaces the stored icon; an icon already on screen stays until it is hidden and
        // shown again.
        mCloseDrawable = drawable;
        if (mCloseDrawable == null) {
            return;
        }
        // Bounds come from the intrinsic size, because setCompoundDrawables uses whatever bounds
        // the drawable already has.
        mCloseDrawable.setBounds(0, 0, mCloseDrawable.getIntrinsicWidth(), mCloseDrawable.getIntrinsicHeight());
    }

    /**
     * 设置是否可以清除文本
     */
    public void setClearable(boolean clearable) {
        if (this.clearable == clearable) {
            return;
        }
        this.clearable = clearable;
        // Shows the icon straight away only if clearing is allowed and there is text, whatever the
        // focus state.
        boolean visible = clearable && !TextUtils.isEmpty(getText());
        setClearIconVisible(visible);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        //noinspection ConstantConditions
        if (ic != null && outAttrs.hintText == null) {
            // If we don't have a hint and our parent is a TextInputLayout, use it's hint for the EditorInfo.
            // This allows us to display a hint in 'extract mode'.
            final ViewParent parent = getParent();
            if (parent instanceof TextInputLayout) {
                outAttrs.hintText = ((TextInputLayout) parent).getHint();
            }
        }
        return ic;
    }
}
