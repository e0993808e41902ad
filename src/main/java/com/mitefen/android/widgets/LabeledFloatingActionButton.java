/*
 * Combines a text label, inflated from labeled_floating_action_button_layout, with a
 * CheckableFloatingActionButton built from the same attributes, in one horizontal row with the
 * button after the label. The label card shows only when the label has text and, for a checkable
 * button, only while it is checked. Init, setChecked, onCheckedChanged and setVisibility all apply
 * that rule. The other setters forward to the button.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class LabeledFloatingActionButton extends LinearLayout implements CheckableFloatingActionButton.OnCheckedChangeListener {

    public final CheckableFloatingActionButton floatingActionButton;

    public TextView label;
    public CardView labelContainer;

    public LabeledFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button exists before init runs because init registers this view as its checked
        // listener and adds it after the inflated label.
        this.floatingActionButton = new CheckableFloatingActionButton(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        String text = "";
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LabeledFloatingActionButton, 0, 0);
            try {
                // Yields null when fabLabel is not set, which leaves the label empty and its card
                // hidden.
                text = a.getString(R.styleable.LabeledFloatingActionButton_fabLabel);
            } finally {
                a.recycle();
            }
        }

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.labeled_floating_action_button_layout, this, true);
        }

        this.label = findViewById(R.id.labeled_fab_text);
        this.label.setText(text);
        this.labelContainer = findViewById(R.id.labeled_fab_text_card_view);
        floatingActionButton.addOnCheckedChangeListener(this);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        addView(floatingActionButton);

        setLabelVisibility();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the margin is a fixed 16 pixels, and at run time it is 8dp in
        // pixels. Only a normal-size button gives the label card this bottom margin, and its other
        // margins are kept.
        int margin = isInEditMode() ? 16 : Utils.convertDpToPixel(getContext(), 8.0F);
        if (floatingActionButton.isNormalSizeFab()) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) labelContainer.getLayoutParams();
            params.setMargins(params.leftMargin,
                    params.topMargin,
                    params.rightMargin,
                    margin);
            labelContainer.setLayoutParams(params);
        }
    }

    /**
     * Example: with text "Add", an unchecked checkable button gives GONE and a checked one
     * VISIBLE. A non-checkable button always shows the label, and empty text hides it in every
     * state.
     */
    public final void setLabelVisibility() {
        if (TextUtils.isEmpty(label.getText())) {
            labelContainer.setVisibility(GONE);
        } else if (floatingActionButton.isCheckable()) {
            labelContainer.setVisibility(floatingActionButton.isChecked() ? VISIBLE : GONE);
        } else {
            labelContainer.setVisibility(VISIBLE);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        floatingActionButton.setImageDrawable(drawable);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        floatingActionButton.setBackgroundTintList(tint);
    }

    public void setLabelText(String text) {
        label.setText(text);
    }

    @Override
    public void setBackgroundTintMode(PorterDuff.Mode mode) {
        floatingActionButton.setBackgroundTintMode(mode);
    }

    public void setRippleColor(int color) {
        floatingActionButton.setRippleColor(color);
    }

    public void setCheckable(boolean checkable) {
         floatingActionButton.setCheckable(checkable);
    }

    public void setUncheckedDrawable(Drawable uncheckedDrawable) {
        floatingActionButton.setUncheckedDrawable(uncheckedDrawable);
    }

    public void setCheckedDrawable(Drawable checkedDrawable) {
        floatingActionButton.setCheckedDrawable(checkedDrawable);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        floatingActionButton.setOnClickListener(l);
        // The label gets the same listener, so tapping the text acts like tapping the button; the
        // card around it does not get it.
        label.setOnClickListener(l);
    }

    public void setChecked(boolean checked) {
        floatingActionButton.setChecked(checked);
        // Refreshes the label directly, so it follows the new state without depending on the
        // listener callback.
        setLabelVisibility();
    }

    public void addOnCheckedChangeListener(CheckableFloatingActionButton.OnCheckedChangeListener l) {
        this.floatingActionButton.addOnCheckedChangeListener(l);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Only VISIBLE changes this layout's own visibility; for GONE or INVISIBLE the layout
        // stays as it was while its children are hidden.
        if (visibility == VISIBLE) {
            super.setVisibility(VISIBLE);
        }
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            // Button children use show and hide. A label card with empty text is hidden at once.
            // Other children get the new visibility 30 ms later, but a label card becoming visible
            // reruns setLabelVisibility instead, so an unchecked checkable button keeps it hidden.
            if (v instanceof FloatingActionButton) {
                if (visibility == VISIBLE) {
                    ((FloatingActionButton) v).show();
                } else {
                    ((FloatingActionButton) v).hide();
                }
            } else if (v.getId() == R.id.labeled_fab_text_card_view && TextUtils.isEmpty(label.getText())) {
                labelContainer.setVisibility(GONE);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (v == labelContainer && visibility == VISIBLE) {
                            setLabelVisibility();
                        } else {
                            v.setVisibility(visibility);
                        }
                    }
                }, 30);
            }
        }
    }

    public CheckableFloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    @Override
    public void onCheckedChanged(FloatingActionButton floatingActionButton, boolean isChecked) {
        setLabelVisibility();
    }
}
