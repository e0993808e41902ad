package com.mitefen.android.widgets.chips;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the token ("chip") text field of the TokenAutoComplete library
 * (com.splitwise:tokenautocomplete): its TokenListener, TokenClickStyle and the token methods come
 * from there.
 */
public abstract class TokenCompleteTextView<T> extends com.tokenautocomplete.TokenCompleteTextView<T> {

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
