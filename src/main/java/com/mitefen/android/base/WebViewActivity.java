/*
 * Hosts a WebViewFragment under a toolbar, loading the Uri from the starting intent and taking the
 * toolbar title from the "Title" extra. The fragment is added once and found again by its tag
 * after recreation. Back presses step through the web history before leaving, and a regained
 * network connection reloads the page. A result from the upgrade flow either closes the activity
 * or loads the returned Uri. Each resume records a screen view for analytics.
 */
package com.mitefen.android.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.util.intent.IntentUtils;

/**
 * Wrapper activity for a full-screen WebView.
 */
public class WebViewActivity extends BaseActivity {

    @BindView(R.id.toolbar) public Toolbar toolbar;
    @BindView(R.id.rootView) public View rootView;

    public String analyticsScreenName;

    public WebViewFragment webViewFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_toolbar);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        Uri uri = intent.getData();

        // The fragment manager restores added fragments after recreation, so a new fragment is
        // added only on first creation and is otherwise looked up by the same tag.
        if (savedInstanceState == null) {
            this.webViewFragment = WebViewFragment.newInstance(uri);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, this.webViewFragment, "WebFragment");
            transaction.commit();
        } else {
            this.webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebFragment");
        }

        // Set up toolbar
        String title = intent.getStringExtra("Title");
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.navigateUp(WebViewActivity.this);
            }
        });

        this.analyticsScreenName = intent.getStringExtra("AnalyticsScreenName");
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A missing or empty screen name falls back to a fixed label, which is stored so that
        // later resumes reuse it.
        if (TextUtils.isEmpty(this.analyticsScreenName)) {
            this.analyticsScreenName = "Unknown Webview";
        }
        Analytics.trackScreen(this.analyticsScreenName);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for the upgrade request code, read from an integer resource, are handled.
        if ((requestCode == getResources().getInteger(R.integer.edit_profile_upgrade_required))) {
            if (resultCode != RESULT_OK) {
                // If we're coming back from upgrade and the purchase wasn't successful, close.
                finish();
            } else {
                // If we bring back a premium purchase, reload the page.
                if (this.webViewFragment != null) {
                    this.webViewFragment.loadUri(data.getData());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a fragment there is no web history, so back behaves as usual.
        if (this.webViewFragment == null) {
            super.onBackPressed();
            return;
        }

        // Check the view for history; if we have it, go back. If not, leave.
        if (this.webViewFragment.canGoBack()) {
            this.webViewFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onNetworkConnected(boolean wasPreviouslyDisconnected) {
        super.onNetworkConnected(wasPreviouslyDisconnected);
        // If we've regained internet, reload the webviewfragment so users don't have to.
        if (wasPreviouslyDisconnected && (this.webViewFragment != null)) {
            // Reloads only after a disconnection, not on every connect callback.
            this.webViewFragment.reload();
        }
    }
}
