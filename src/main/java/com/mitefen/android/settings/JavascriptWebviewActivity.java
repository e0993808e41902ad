/*
 * Opens a web view screen and, when the launching intent carries a non-empty "InitJavascript"
 * extra, runs that script in the inherited webViewFragment once the base onCreate has run.
 */
package com.mitefen.android.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.mitefen.android.base.WebViewActivity;

public class JavascriptWebviewActivity extends WebViewActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String js = null;
        if (getIntent() != null) {
            js = getIntent().getStringExtra("InitJavascript");
        }

        if (!TextUtils.isEmpty(js)) {
            webViewFragment.loadJavascript(js);
        }
    }
}
