/*
 * Shows a single URL in a WebView and steers the app around certain pages. onCreate reads the URL.
 * Pages that need a signed-in user go through LoginAndRedirect, which posts the stored credentials
 * in the background, copies the resulting cookies into the WebView's cookie store and shows the
 * returned HTML; other URLs are loaded directly. BOWebViewClient then watches navigation: some
 * URLs are turned into email or view intents, and some page endings close the activity, in one
 * case passing a result back. The progress dialog is shown when the login task or a page starts
 * and hidden when it ends.
 */
package com.mitefen.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.APIConstants;
import com.mitefen.android.api.MiteFenPostInURLRequest;
import com.mitefen.android.utilities.DebugLog;
import com.mitefen.android.utilities.Dialogs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Straightforward class for implementing a WebView in the MiteFen app. Pass in
 * the URL to display via the "extra_webview_url" extra. Shows a progress dialog
 * while the page is loading.
 */
public class WebViewActivity extends Activity {

	/**
	 * Set in onCreate before any load, then loaded both by the client callbacks and by the login
	 * task's result.
	 */
	WebView mWebView;

	/**
	 * Held so that onDestroy can cancel a login still in flight.
	 */
	private LoginAndRedirect loginTask;

	/**
	 * Form field under which the target URL is posted with the login, so the server's redirect
	 * leads to that page.
	 */
	private final String returnURLParam = "ReturnUrl";

	/**
	 * Set for Pinterest URLs; onPageStarted only logs for such pages.
	 */
	private boolean isPinterest = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		mWebView = (WebView) findViewById(R.id.webview);
		// JavaScript is enabled for every page this activity shows, whether logged in or not.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		mWebView.setWebViewClient(new BOWebViewClient());

		String url = getIntent().getStringExtra(
				"extra_webview_url");
		
		if(url.startsWith("http://pinterest.com/")) {
			isPinterest = true;
			
			// Pinterest pages get a desktop browser user agent instead of the WebView default.
			mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT x.y; WOW64; rv:10.0) Gecko/20100101 Firefox/10.0");
		}
		

		// These pages need the user's session: the add-recipe and profile URLs from resources,
		// recipe URLs ending in /nutrition or /post, and anything under the perform-action API
		// URL. Only these pay for the extra login request.
		if (url.equals(getString(R.string.url_add_recipe))
				|| (url.startsWith("http://www.mitefen.com/recipe/") && url
						.endsWith("/nutrition"))
				|| url.equals(getString(R.string.url_my_profile))
				|| (url.startsWith("http://www.mitefen.com/recipe/") && url
						.endsWith("/post"))
				|| url.startsWith(APIConstants.PERFORM_ACTION_URL)) {
			loginTask = new LoginAndRedirect();
			loginTask.execute(url);
		} else {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Keeps navigation inside this activity. The progress dialog shown in onPageStarted is hidden
	 * in onPageFinished.
	 */
	private class BOWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A tell-a-friend link opens an email chooser with a preset subject and text, then
			// closes the screen instead of loading the page.
			if (url.endsWith("tell-a-friend")) {
				// post tell a friend intent instead of loading from web
				// since web expects an app installed
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						getString(R.string.menu_planner_tour_email_subject));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						getString(R.string.menu_planner_tour_email_text));
				startActivity(Intent.createChooser(emailIntent,
						getString(R.string.choose_email_client)));
				finish();
				return true;

			} else if (url.startsWith("mitefen://") || url.startsWith("recipe://")) {
				// App-scheme links are handed through ACTION_VIEW to whatever activity handles
				// them, and this screen closes.
				Intent v = new Intent();
				v.setAction(Intent.ACTION_VIEW);
				v.setData(Uri.parse(url));
				startActivity(v);
				finish();
				return false;
			} else {
				// Loading the URL here and returning true keeps every other link inside this
				// WebView.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// Shown on every page start, including pages that finish the activity below.
			Dialogs.showProgressDialog(WebViewActivity.this);
			// A URL ending in twitter.com/ is treated as a completed share: a success toast
			// appears and the screen closes.
			if (url.endsWith("twitter.com/")) {
				Toast.makeText(WebViewActivity.this,
						getString(R.string.share_success),
						Toast.LENGTH_LONG).show();
				finish();
			}
			else if(url.endsWith("menu-planner")) {
				// Reaching a menu-planner page simply closes the screen.
				finish();
			}
			else if (url.endsWith("tell-a-friend")) {
				// post tell a friend intent instead of loading from web
				// since web expects an app installed
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						getString(R.string.menu_planner_tour_email_subject));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						getString(R.string.menu_planner_tour_email_text));
				startActivity(Intent.createChooser(emailIntent,
						getString(R.string.choose_email_client)));
				finish();
			}
			
			else if (url.endsWith("leftover-search")) {
				// The leftover-search page closes the screen with RESULT_OK and a webview_leftover
				// flag. The result is set on the parent activity when there is one.
				Intent result = new Intent();
				result.putExtra("webview_leftover", true);
				
				if(getParent() == null) {
					setResult(Activity.RESULT_OK, result);
				} else {
					getParent().setResult(Activity.RESULT_OK, result);
				}
				finish();
			} else if (isPinterest) {
				DebugLog.LOGE("on page started for pinterest");
			}			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Dialogs.hideProgressDialog(WebViewActivity.this);
		}
	}

	/**
	 * In order to redirect the user to a URL, we need to log them in and
	 * forward them on to whatever page we need them to see. Since we need to
	 * log in over HTTP and redirect them to a different URL to display the
	 * HTML, I make an HTTP call to login and allow it to redirect me to the URL
	 * I want (using getURI().toString()), then I have the CookieManager copy
	 * the cookies from HttpClient to WebView and return the final URL and HTML
	 * document. An empty array means the login request got no response.
	 */
	private String[] loginAndRedirectToURL(String url)
			throws ClientProtocolException, IOException {
		SharedPreferences mPreferences = getSharedPreferences(
				"bigovenpreferences", Context.MODE_PRIVATE);
		MiteFenPreferences prefs = (new PreferencesManager())
				.getPreferences(mPreferences);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("Email", prefs.email));
		nameValuePairs.add(new BasicNameValuePair("Password",
				prefs.password_secure));
		nameValuePairs.add(new BasicNameValuePair("rememberMe", "true"));
		nameValuePairs.add(new BasicNameValuePair(returnURLParam, url));

		DefaultHttpClient client = ((MiteFenApplication) getApplication())
				.getHttpClient();
		MiteFenPostInURLRequest httppost = new MiteFenPostInURLRequest(
				client,
				APIConstants.API_LOGIN, nameValuePairs,
				WebViewActivity.this);

		HttpResponse responseObject = httppost.getResponseObject();
		if (responseObject != null) {
			List<Cookie> cookies = client.getCookieStore().getCookies();
			// CookieSyncManager must be created before getInstance is called at the end of this
			// block.
			CookieSyncManager.createInstance(this);

			CookieManager cookieManager = CookieManager.getInstance();
			for (Cookie cookie : cookies) {
				String cookieString = cookie.getName() + "=" + cookie.getValue()
						+ "; domain=" + cookie.getDomain();
				String protocol = "http";
				if (cookie.isSecure())
					protocol = "https";

				String cookieUrl = protocol + "://" + cookie.getDomain()
						+ cookie.getPath();
				cookieManager.setCookie(cookieUrl, cookieString);
			}
			// Flushes the copied cookies so the WebView sends them with the returned page's
			// follow-up requests.
			CookieSyncManager.getInstance().sync();

			BasicResponseHandler handler = new BasicResponseHandler();
			// BasicResponseHandler returns the body as a string and throws HttpResponseException,
			// a ClientProtocolException, for a status of 300 or above; doInBackground catches it.
			String handled = handler.handleResponse(responseObject);
			// The request's URI becomes the base URL, so relative links in the HTML resolve
			// against it.
			String[] val = { httppost.getURI().toString(), handled };
			return val;
		}
		return new String[] {};
	}

	private class LoginAndRedirect extends AsyncTask<String, String, String[]> {

		/**
		 * Saved in doInBackground and read in onPostExecute to fall back to a plain load.
		 */
		String url;

		@Override
		protected void onPreExecute() {
			Dialogs.showProgressDialog(WebViewActivity.this);
		}

		protected String[] doInBackground(String... urls) {
			url = urls[0];
			// A protocol or I/O failure is logged and turned into an empty array, the same signal
			// as no response.
			try {
				return loginAndRedirectToURL(url);
			} catch (ClientProtocolException e) {
				DebugLog.LOGE("Error during login: ", e);
			} catch (IOException e) {
				DebugLog.LOGE("Error during login: ", e);
			}
			return new String[] {};
		}

		protected void onPostExecute(String[] result) {
			Dialogs.hideProgressDialog(WebViewActivity.this);
			// With no login result, the original URL is loaded without the session cookies.
			// Otherwise the fetched HTML is shown under its final URL, so the WebView does not
			// request it again.
			if (result.length == 0) {
				mWebView.loadUrl(url);
			}
			else {
				mWebView.loadDataWithBaseURL(result[0], result[1], "text/html", "UTF-8", null);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling an unfinished login means AsyncTask calls onCancelled instead of
		// onPostExecute, so the destroyed view is not loaded.
		if (loginTask != null) {
			loginTask.cancel(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Analytics sessions start and stop with the activity's visible lifetime.
		AnalyticsManager.startActivity(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		AnalyticsManager.stopActivity(this);
	}
}
