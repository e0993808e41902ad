/*
 * Splits MultiAutoCompleteTextView input into space-separated tokens and appends a space after
 * each completed one.
 */
package com.mitefen.android.widgets;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * A token is delimited by space characters.
 *
 */
public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // Walks back to just after the nearest space, then skips spaces forward without passing
        // the cursor. In "foo bar" with cursor 7 it returns 4; only ' ' counts here.
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        // Stops at any whitespace, not only spaces. In "foo bar" from cursor 1 it returns 3.
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            }

            i++;
        }

        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();

        while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }

        // Text already ending in whitespace is returned unchanged. Otherwise one space is
        // appended, with spans copied for Spanned text, and empty text becomes " ".
        if (i < text.length()) {
            return text;
        } else {
            if (text instanceof Spanned) {
                SpannableString sp = new SpannableString(text + " ");
                TextUtils.copySpansFrom(
                        (Spanned) text, 0, text.length(),
                        Object.class, sp, 0
                                       );
                return sp;
            } else {
                return text + " ";
            }
        }
    }
}
