package com.mitefen.android.network.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.version.BuildUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

public class VolleyUtils {

    /**
     * Both maps are shared across threads and filled lazily. Clearing one makes its getter rebuild
     * it from current preferences.
     */
    public static final ConcurrentHashMap<String, String> BIG_OVEN_HEADERS = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, String> AUTHENTICATION_HEADER = new ConcurrentHashMap<>();

    /**
     * @return A map containing the headers that are used with all calls to the MiteFen API.
     * Singleton instance of a ConcurrentHashMap.
     */
    public static Map<String, String> getMiteFenHeaders() {
        // Filled only when empty, so later changes to user id or debug username take effect only
        // after resetMiteFenHeaders.
        if (BIG_OVEN_HEADERS.isEmpty()) {
            BIG_OVEN_HEADERS.put("X-MiteFen-Client-Version", "6.2.31");
            BIG_OVEN_HEADERS.put("X-MiteFen-Client-ID", Integer.toString(Preferences.INSTANCE.getUserId()));
            BIG_OVEN_HEADERS.put("X-MiteFen-Client", "BO-Goog");
            BIG_OVEN_HEADERS.put("X-MiteFen-Client-dID", MiteFenAccountUtils.getDeviceId());
            BIG_OVEN_HEADERS.put("X-MiteFen-API-Key", "YOUR_API_KEY");
            BIG_OVEN_HEADERS.put("User-Agent", BuildUtils.getUserAgentString());
            if (MiteFenApplication.getINSTANCE().getResources().getBoolean(R.bool.isTablet)) {
                BIG_OVEN_HEADERS.put("X-MiteFen-Device", "AndroidTablet");
            } else {
                BIG_OVEN_HEADERS.put("X-MiteFen-Device", "Android");
            }
            String debugUsername = Preferences.INSTANCE.getDebugUsername();
            if (!TextUtils.isEmpty(debugUsername)) {
                // While this header is present, getAuthenticationHeader returns an empty map, so
                // requests carry no Authorization.
                BIG_OVEN_HEADERS.put("debug-username", debugUsername);
            } else if (BIG_OVEN_HEADERS.containsKey("debug-username")) {
                BIG_OVEN_HEADERS.remove("debug-username");
            }
        }
        return BIG_OVEN_HEADERS;
    }

    public static void resetMiteFenHeaders() {
        BIG_OVEN_HEADERS.clear();
    }

    /**
     * @return A map used with a timestamp in order to bust RequestQueue's cache
     */
    public static Map<String, String> getNoCacheParameters() {
        Map<String, String> noCacheParams = new HashMap<>();
        // The millisecond timestamp changes between calls at least a millisecond apart, so the
        // resulting URL, and with it the cache key, differs each time.
        noCacheParams.put("nocache", Long.toString(DateTime.now().getMillis()));
        return noCacheParams;
    }

    /**
     * Appends param to the request which indicates that the response should include recipe promo video data.
     */
    public static Map<String, String> getIncludeVideoParameters() {
        Map<String, String> includeVideoParams = new HashMap<>();
        includeVideoParams.put("includePromoRecipeVideo", "true");
        return includeVideoParams;
    }

    /**
     * Appends param to the request which indicates that the article blobs should be parsed and included in the response.
     */
    public static Map<String, String> getIncludeArticlesParameters() {
        Map<String, String> includeArticleParams = new HashMap<>();
        includeArticleParams.put("includeArticles", "true");
        return includeArticleParams;
    }

    public static Map<String, String> getAuthenticationHeader() {
        // A fresh empty map is returned, and the cached authorization is left as it was.
        if (BIG_OVEN_HEADERS.containsKey("debug-username")) {
            return new HashMap<>();
        }
        // Built once, from the stored token or else basic auth. It stays cached until
        // removeAuthentication or resetAuthenticationHeader.
        if (AUTHENTICATION_HEADER.isEmpty()) {
            String miteFenAuthToken = getBase64EncodedToken();
            miteFenAuthToken = TextUtils.isEmpty(miteFenAuthToken) ? getBase64EncodedBasicAuth() : miteFenAuthToken;
            AUTHENTICATION_HEADER.put("Authorization", miteFenAuthToken);
        }
        return AUTHENTICATION_HEADER;
    }

    public static void removeAuthentication() {
        AUTHENTICATION_HEADER.clear();
    }

    /*
     * Method that sets the encoded token stored in preferences
     */
    public static void resetAuthenticationHeader() {
        // Overwrites unconditionally, unlike getAuthenticationHeader, so a newly stored token
        // replaces the cached value.
        String miteFenAuthToken = getBase64EncodedToken();
        miteFenAuthToken = TextUtils.isEmpty(miteFenAuthToken) ? getBase64EncodedBasicAuth() : miteFenAuthToken;
        AUTHENTICATION_HEADER.put("Authorization", miteFenAuthToken);
    }

    /*
     * Utility method to get the token and return the encoded token
     */
    public static String getBase64EncodedToken(){
        String miteFenAuthToken = Preferences.INSTANCE.getAuthToken();
        // A null or empty token is returned as is, which makes callers fall back to basic auth.
        // Otherwise the token is trimmed and encoded as URL-safe, unwrapped Base64; token abc
        // gives "MiteFen YWJj".
        return TextUtils.isEmpty(miteFenAuthToken) ? miteFenAuthToken : "MiteFen " + Base64.encodeToString(miteFenAuthToken.trim().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP).trim();
    }

    /**
     * Utility function that builds a basic auth that can be sent across as a header.
     *
     * @return Base64 encoded token
     */
    public static String getBase64EncodedBasicAuth() {
        Preferences pref = Preferences.INSTANCE;
        // Uses the email when set, else the username. Base64.DEFAULT appends a newline, which trim
        // removes; credentials a:b give "Basic YTpi".
        return ("Basic " + Base64.encodeToString((
                        (!TextUtils.isEmpty(pref.getEmail()) ? pref.getEmail() : pref.getUsername()) +
                        ":" + pref.getPassword()).getBytes(), Base64.DEFAULT)).trim();
    }

    /**
     * Utility function that builds an auth token that can be consumed by the webview.
     *
     * @return Base64 encoded token
     */
    public static String getWebAuthToken() {
        Preferences pref = Preferences.INSTANCE;
        String miteFenAuthToken = pref.getAuthToken();
        if (!TextUtils.isEmpty(miteFenAuthToken)) {
            // MiteFen API uses url & filename safe characters to encode the token
            return Base64.encodeToString(miteFenAuthToken.trim().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP).trim();
        }

        // Don't have an auth token? Serve up basic auth in hopes that the website can consume it.
        return Base64.encodeToString((
                (!TextUtils.isEmpty(pref.getEmail()) ? pref.getEmail() : pref.getUsername()) +
                        ":" + pref.getPassword()).getBytes(), Base64.DEFAULT).trim();
    }


    /**
     * The server's caching headers are ignored, and freshness comes only from the two intervals.
     * With 60000 and 3600000, a hit is served as is for one minute, then served and refreshed
     * until one hour, and after that it is refetched.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response, long nowCacheExpirationIntervalMillis, long allowCacheTTLMillis) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            // A missing Date header leaves serverDate at 0.
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        final long cacheHitButRefreshed = nowCacheExpirationIntervalMillis;
        final long cacheExpired = allowCacheTTLMillis;
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;

    }

    /**
     * Clears both queues' caches, including the one for recipe downloads.
     */
    public static void clearCache() {
        MiteFenApplication.getINSTANCE().getRequestQueue().getCache().clear();
        MiteFenApplication.getINSTANCE().getMyRecipesDownloadRequestQueue().getCache().clear();
    }

    //
    // Volley errors
    //

    public static int getStatusCode(Exception e) {
        // A Future timeout maps to 408, the same as Volley's TimeoutError.
        if (e instanceof TimeoutException) {
            return 408;
        }
        VolleyError volleyError = null;
        if (e instanceof VolleyError) {
            volleyError = (VolleyError) e;
        } else if (e instanceof ExecutionException && e.getCause() instanceof VolleyError) {
            volleyError = (VolleyError) e.getCause();
        }

        if (null == volleyError) {
            // Any other exception, or null, gives 0, which getErrorMessage shows as an unknown
            // error.
            return 0;
        }

        // 1 marks a connection failure
        if (volleyError instanceof NoConnectionError) {
            return 1;
        }

        if (volleyError instanceof TimeoutError) {
            return 408;
        }

        // A VolleyError without a network response yields 0.
        int statusCode = 0;

        if (null != volleyError.networkResponse) {
            statusCode = volleyError.networkResponse.statusCode;

            // Side effect: a 401 while logged in signs the user out before the code is returned.
            if (MiteFenAccountUtils.isLoggedIn() && volleyError.networkResponse.statusCode == 401) {
                MiteFenAccountUtils.signOut(MiteFenApplication.getINSTANCE());
            }
        }

        return statusCode;
    }

    public static boolean isRecoverableError(int statusCode) {
        // Every code below 300 is recoverable, so 0 and 1 are both recoverable. For example,
        // 0 gives true and 404 gives false.
        return statusCode < 300;
    }

    public static boolean isConnectionError(VolleyError volleyError) {
        // Goes through getStatusCode, so a 401 response can sign the user out here too.
        return getStatusCode(volleyError) == 1;
    }

    public static String getErrorMessage(Context context, int statusCode, int prependErrorTextResId, int actionsCount, boolean useFallback) {
        String errorMessage;
        switch (statusCode) {
            case 1: // connection failed
                errorMessage = context.getString(R.string.network_connectivity_error);
                break;
            case 2:
                errorMessage = context.getString(R.string.client_failed_error);
                break;
            case 404:
                // prependErrorTextResId must name a plurals resource. Its text for actionsCount is
                // inserted into the not_found plural.
                errorMessage = context.getResources().getQuantityString(R.plurals.not_found, actionsCount, context.getResources().getQuantityString(prependErrorTextResId, actionsCount));
                break;
            case 408: // timeout
            case 413: // payload too large
                errorMessage = context.getString(R.string.slow_connection_error);
                break;
            case 401: // unauthorized
                errorMessage = context.getString(R.string.account_required_feature);
                break;
            case 402: // not a pro member
                errorMessage = context.getString(R.string.pro_required);
                break;
            case 400: // bad request
                errorMessage = context.getString(R.string.client_failed_error);
                break;
            case 0: // unknown error
            case 500: // server error
                errorMessage = context.getString(R.string.api_failed_error);
                break;
            default:
                if (useFallback) {
                    errorMessage = context.getString(R.string.api_failed_error);
                } else {
                    // Unlisted codes give null unless useFallback is set, so callers of the
                    // four-argument overload must handle null.
                    errorMessage = null;
                }
        }
        return errorMessage;
    }

    /**
     * Builds an error message made of the given explanation followed by the message for the error code.
     *
     * @param context              The context.
     * @param errorTextPrefix      The text to put in front of the error message
     * @param errorDisplayNameRes Resources id for plurals text to insert into the error message.
     * @param actionsCount         The number of items being modified, to pick the plural form.
     * @param errorCode            The error code, returned by {@link #getStatusCode(Exception)}.
     * @return The error message appropriate for the given error.
     */
    public static String getErrorMessage(Context context, String errorTextPrefix, int errorDisplayNameRes, int actionsCount, int errorCode) {
        // The fallback is always on, so the second part is never null. For example, prefix "Could
        // not save" with code 500 gives "Could not save. " followed by the api_failed_error text.
        return String.format(Locale.US, "%1$s. %2$s", errorTextPrefix, getErrorMessage(context, errorCode, errorDisplayNameRes, actionsCount, true));
    }

    public static String getErrorMessage(Context context, int error, int prependErrorTextResId, int actionsCount) {
        return getErrorMessage(context, error, prependErrorTextResId, actionsCount, false);
    }

    public static boolean isConnectionError(int error) {
        return error == 1;
    }

    public static boolean isSuccessStatusCode(int statusCode) {
        // Only 2xx codes count as success.
        return statusCode >= 200 && statusCode < 300;
    }

}
