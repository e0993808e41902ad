package com.mitefen.android.billing.controller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.base.BaseActivity;
import com.mitefen.android.base.RecyclerViewFragmentListener;
import com.mitefen.android.base.WebViewFragment;
import com.mitefen.android.billing.SkuDetails;
import com.mitefen.android.billing.model.InAppPurchaseModelFragment;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.ui.Utils;
import com.google.android.material.snackbar.Snackbar;

import icepick.State;

import java.util.ArrayList;

/**
 * Abstract base class extending BaseActivity and adding straightforward in app purchase and
 * purchase failure handling using the model returned by {@link InAppPurchaseModelFragment}
 */
public abstract class InAppPurchaseActivity extends BaseActivity
    implements InAppPurchaseModelFragment.InAppPurchaseModelListener, RecyclerViewFragmentListener, WebViewFragment.WebViewProgressListener {

    @BindView(R.id.container)
    public View contentView;

    @BindView(R.id.loading_text)
    public TextView loadingText;

    @BindView(R.id.loading_container)
    public View loadingView;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @BindView(R.id.main_content)
    public View rootView;

    @BindView(R.id.fragment_webview_container)
    public View webContentView;

    @State
    private boolean success = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inapp_purchase);
        ButterKnife.bind(this);

        // Only on first creation. After recreation the fragment manager restores the
        // "WebViewFragment", and adding it again would leave two fragments under one tag.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_webview_container, WebViewFragment.newInstance(null)
                    , "WebViewFragment").commit();
        }

        // The model fragment may not be present. When it is absent, loading status is not checked.
        InAppPurchaseModelFragment mFragment = (InAppPurchaseModelFragment) getSupportFragmentManager().findFragmentByTag("PurchaseModelFragment");
        if(mFragment != null)
            mFragment.checkLoadingStatus();

        // The result is set before navigating up, so leaving an unfinished web purchase reports
        // cancellation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResultForPurchase();
               IntentUtils.navigateUp(InAppPurchaseActivity.this);
            }
        });
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public void onLoadingStateChanged(boolean isLoading, String message) {
        // Does nothing if the views are not bound.
        if(loadingView != null && contentView != null && loadingText != null) {
            loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            contentView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            Utils.setTextAndVisibility(loadingText, message, View.GONE);
        }

    }

    public abstract String getAnalyticsScreen();

    /**
     * Callback method for handling a number of purchase results.
     * @param message the error message
     * @param skuType the SKU associated with the error. This can be null
     */
    @Override
    public void onInAppPurchaseError(String message, final String skuType) {

        // An indefinite snackbar stays until its action is used or it is dismissed. The action
        // switches to web purchase only when a SKU type is known, but it always clears the loading
        // state.
        Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE )
            .setAction(getString(R.string.pay_online), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (skuType != null)
                        onInAppBillingUnavailable(skuType);

                    onLoadingStateChanged(false, null);
                }
            })
            .show();
    }

    @Override
    public void onInAppBillingUnavailable(String sku) {

        WebViewFragment webFragment;
        // A null SKU becomes an empty string before the URL lookup.
        String uri = getWebUrlForSku(sku == null ? "" : sku);

        webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        // Without the web fragment, nothing loads and the web container stays hidden.
        if(webFragment != null) {
            webFragment.loadUri(Uri.parse(uri));
            if(webContentView != null)
                webContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListRequested(String url, int position) {
        //no op
    }

    @Override
    public void onAccountRequiredForPurchase(String sku) {
        if (isFinishing())
            return;

        // The SKU travels in the "PurchaseSku" extra so the purchase can resume after the account
        // flow returns.
        Intent resultIntData = new Intent();
        if (sku != null)
            resultIntData.putExtra("PurchaseSku", sku);

        onAccountRequired(R.integer.purchase_upgrade_required, resultIntData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        InAppPurchaseModelFragment mFragment = (InAppPurchaseModelFragment)getSupportFragmentManager().findFragmentByTag("PurchaseModelFragment");

        // The model fragment handles results first. If it consumes one, the rest is skipped.
        if(mFragment != null && mFragment.handleActivityResult(requestCode,resultCode,data))
            return;

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == getResources().getInteger(R.integer.purchase_upgrade_required)) {
            // If the account flow did not return OK, this screen closes as cancelled and passes
            // back its original intent.
            if (resultCode != Activity.RESULT_OK) {
                setResult(Activity.RESULT_CANCELED, getIntent());
                finish();
            } else {
                // After an account is created, the purchase restarts for the SKU from the
                // "PurchaseSku" extra, if present.
                if (data != null) {
                    String sku = data.getStringExtra("PurchaseSku");
                    Analytics.trackEvent("Purchases", "CreatedAccountForPurchase", sku);
                    if(mFragment != null && sku != null)
                        mFragment.startPurchaseFlow(sku);
                }
            }
        }
    }

    @Override
    public void onPurchasableItemsChanged(ArrayList<SkuDetails> itemsList ) {
        super.onPurchasableItemsChanged(itemsList);

        if(contentView != null)
            contentView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen(getAnalyticsScreen());
    }

    @Override
    public void onBackPressed() {

        WebViewFragment fragment;

        fragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        if(fragment != null) {
            // Back steps through web history first and leaves the screen only when there is no
            // history.
            if (fragment.canGoBack()) {
                fragment.goBack();
                return;
            }
        }

        // The result must be set before super finishes the activity.
        setResultForPurchase();
        super.onBackPressed();
    }

    /**
     * Set result code based on the current web url. If the user is on a purchase page
     * without a success notification, assume the user gave up.
     */
    public final void setResultForPurchase() {
        //If success flow set, do nothing
        if(success)
            return;

        // The saved success flag, set in onPageStarted, keeps the OK result from being replaced.
        WebViewFragment webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("WebViewFragment");
        if(webViewFragment == null)
            return;
        String curUrl = webViewFragment.getUrl();
        //If url is empty, dont intercept
        if(TextUtils.isEmpty(curUrl))
            return;

        //If we are on the premium or credits purchase page
        //and the url does not have a success notification, set the result to cancelled
        if(isPurchasePage(curUrl) && !curUrl.contains("success")) {
            // Applies only on a purchase page whose URL lacks "success". Other pages leave any
            // earlier result in place.
            setResult(Activity.RESULT_CANCELED, getIntent());
        }

    }

    @Override
    public void onPageStarted(String url) {
        //If we have a success, set the success flag for back button handling
        if(isPurchasePage(url) && url.contains("success")) {
            // Success is detected by the substring "success" anywhere in a purchase-page URL.
            success = true;
            // The result carries the launching intent's extras plus the success URL as its data.
            Intent data = new Intent();
            data.putExtras(getIntent());
            data.setData(Uri.parse(url));
            setResult(Activity.RESULT_OK, data);

            //Track the web purchase success
            trackWebPurchaseSuccess(url);
        }

    }

    /**
     * Uses a prefix match on two purchase paths. A null URL is never a purchase page.
     */
    private static boolean isPurchasePage(String url) {
        return url != null
            && (url.startsWith("https://www.cookbook.example/premium")
                || url.startsWith("https://www.cookbook.example/account/credits/purchase"));
    }

    /**
     * Called by this class when a purchase is completed successfully in the browser.
     * @param url the url of the page signalling success
     */
    public abstract void trackWebPurchaseSuccess(String url);

    /**
     * Gets the web url for a sku that cannot be purchased in app
     * @param sku the sku
     * @return the web url
     */
    public abstract String getWebUrlForSku(String sku);
}
