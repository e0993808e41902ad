package com.mitefen.android.widgets;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that ends text longer than its lines with an ellipsis.
 */
public class TruncatingTextView extends AppCompatTextView {

    public TruncatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Shows text on at most maxLines lines. When it does not fit, the text is cut with an ellipsis
     * and suffix (the end of text the callers keep in view, e.g. a notification's date; may be
     * null) still follows it.
     */
    public void setText(final CharSequence text, final String suffix, final int maxLines) {
        setMaxLines(maxLines);
        setText(text);
        if (suffix == null || text == null || !text.toString().endsWith(suffix)) return;
        post(new Runnable() {
            @Override
            public void run() {
                Layout layout = getLayout();
                if (layout == null || layout.getLineCount() < maxLines || getText() != text) return;
                int last = maxLines - 1;
                int shown = layout.getLineEnd(last) - layout.getEllipsisCount(last);
                int keep = shown - suffix.length() - 2;
                if (layout.getEllipsisCount(last) == 0 || keep <= 0) return;
                setText(new SpannableStringBuilder(text.subSequence(0, keep)).append("\u2026 ")
                        .append(text.subSequence(text.length() - suffix.length(), text.length())));
            }
        });
    }
}
