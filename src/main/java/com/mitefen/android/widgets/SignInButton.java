/*
 * Builds a sign-in button in code as a frame holding an 18dp icon at the start edge and a centred
 * 18sp text view. It then fills the text, text colour and logo from the SignInButton attributes.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.util.ui.Utils;

public class SignInButton extends FrameLayout {

    public TextView mSignInTextView;
    public ImageView mIcon;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        mIcon = new ImageView(getContext());
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        int widthHeight = Utils.convertDpToPixel(context, 18.0F);

        LayoutParams params = new LayoutParams(widthHeight, widthHeight);
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        params.leftMargin = Utils.convertDpToPixel(context, 12.0F);
        // The same 12dp goes to both the left and the start margin, so the icon keeps its offset
        // in both layout directions.
        params.setMarginStart(params.leftMargin);
        mIcon.setLayoutParams(params);
        addView(mIcon);

        mSignInTextView = new TextView(getContext());
        mSignInTextView.setTypeface(null, Typeface.NORMAL);
        mSignInTextView.setTextSize(18);
        mSignInTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Added without layout params, the text view fills the frame by default. Its centre
        // gravity therefore centres the text across the whole button, drawn over the icon added
        // before it.
        addView(mSignInTextView);

        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SignInButton, 0, 0);
            try {
                // Attributes are read by position: index 4 for text, 5 for colour (defaulting to
                // white) and 0 for the logo. With null attrs none of this runs.
                setText(a.getString(4));
                setTextColor(a.getColor(5, ContextCompat.getColor(getContext(), android.R.color.white)));
                setLogo(a.getDrawable(0));
            } finally {
                a.recycle();
            }
        }
    }

    private void setTextColor(int signInButtonTextColor) {
        mSignInTextView.setTextColor(signInButtonTextColor);
    }

    private void setText(String text) {
        mSignInTextView.setText(text);
    }

    private void setLogo(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }
}
