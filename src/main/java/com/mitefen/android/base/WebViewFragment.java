package com.mitefen.android.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.mitefen.android.R;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.util.MiteFenAccountUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A full-size WebView. Pages of the app's own sites are loaded as the signed-in user (with the
 * API's Authorization header); other pages, and those asked for without authentication, plainly.
 * Page starts are reported to a WebViewProgressListener host or parent fragment.
 */
public class WebViewFragment extends Fragment {

    /**
     * Hears each page the WebView starts to load.
     */
    public interface WebViewProgressListener {
        void onPageStarted(String url);
    }

    public WebView webView;
    public WebViewProgressListener listener;

    /** Asked for before the WebView existed; loaded when it is made. */
    private String pendingUrl;
    private boolean pendingUrlAuthenticated;
    private String pendingJavascript;
    private boolean pageLoading = false;

    /**
     * @param uri the page to open first, or null for none
     */
    public static WebViewFragment newInstance(Uri uri) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("Uri", uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof WebViewProgressListener) {
            listener = (WebViewProgressListener) getParentFragment();
        } else if (context instanceof WebViewProgressListener) {
            listener = (WebViewProgressListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.setId(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoading = true;
                if (listener != null) {
                    listener.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoading = false;
                runPendingJavascript();
            }
        });

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else if (pendingUrl == null && getArguments() != null && getArguments().getParcelable("Uri") != null) {
            loadUri((Uri) getArguments().getParcelable("Uri"));
        }
        if (pendingUrl != null) {
            load(pendingUrl, pendingUrlAuthenticated);
        }
        return webView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
        webView = null;
    }

    /**
     * Opens the page, as the signed-in user when it belongs to the app's own sites.
     */
    public void loadUri(Uri uri) {
        if (uri != null) {
            load(uri.toString(), true);
        }
    }

    public void loadUrlWithoutAuthentication(String url) {
        load(url, false);
    }

    private void load(String url, boolean authenticated) {
        if (webView == null) {
            pendingUrl = url;
            pendingUrlAuthenticated = authenticated;
            return;
        }
        pendingUrl = null;
        Map<String, String> headers = new HashMap<>();
        if (authenticated && MiteFenAccountUtils.isLoggedIn() && isOwnSite(Uri.parse(url))) {
            headers.putAll(VolleyUtils.getAuthenticationHeader());
        }
        webView.loadUrl(url, headers);
    }

    /**
     * The API's host and mitefen.com are the app's own sites; no other site gets the user's
     * credentials.
     */
    private static boolean isOwnSite(Uri uri) {
        String host = uri.getHost();
        if (host == null) return false;
        Uri api = Uri.parse("https://" + Preferences.INSTANCE.getApiEnvironment());
        return host.equalsIgnoreCase(api.getHost()) || host.equalsIgnoreCase("mitefen.com") || host.toLowerCase().endsWith(".mitefen.com");
    }

    /**
     * @return the page shown or being loaded, or null before any
     */
    public String getUrl() {
        if (pendingUrl != null || webView == null) return pendingUrl;
        return webView.getUrl();
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) webView.goBack();
    }

    public void reload() {
        if (webView != null) webView.reload();
    }

    /**
     * Runs the script in the page once it has finished loading.
     */
    public void loadJavascript(String javascript) {
        pendingJavascript = javascript;
        if (webView != null && !pageLoading && pendingUrl == null) {
            runPendingJavascript();
        }
    }

    private void runPendingJavascript() {
        if (webView != null && pendingJavascript != null) {
            webView.evaluateJavascript(pendingJavascript, null);
            pendingJavascript = null;
        }
    }
}
