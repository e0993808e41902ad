/*
 * Holds the plain text of an HTML string, tags removed and entities decoded, with the field left
 * null by the no-argument constructor.
 */
package com.mitefen.android.util;

import android.text.Html;

public final class HtmlEscapedString {

    public String htmlEscaped;

    public HtmlEscapedString(final String unEscaped) {
        htmlEscaped = Html.fromHtml(unEscaped).toString();
    }

    public HtmlEscapedString() {
    }

    @Override
    public String toString() {
        return htmlEscaped;
    }
}
