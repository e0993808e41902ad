package com.mitefen.android.network.request;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.response.VolleyErrorFactory;
import com.mitefen.android.network.utils.NetworkUtils;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.logging.ServerLog;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.util.Map;

import timber.log.Timber;

/**
 * JSON Volley request built entirely from a RequestParameters instance.
 */
public class GsonRequest<T> extends JsonRequest<T> {
    public final RequestParameters<T> requestParameters;
    public String path;

    public Priority priority = Priority.NORMAL;

    public GsonRequest(final RequestParameters<T> requestParameters) {
        super(requestParameters.getMethod(), requestParameters.getUrl(), requestParameters.getJson(),
                requestParameters.getListener(), requestParameters.getErrorListener());

        this.requestParameters = requestParameters;
        // One attempt with a 20000 ms timeout: 0 retries, so the backoff multiplier is unused.
        setRetryPolicy(new DefaultRetryPolicy(20000,
                0, 0.0F));
        setTag(requestParameters.getTag());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // This mutates the map owned by requestParameters, so these two values overwrite any
        // caller-supplied Accept or Content-Type.
        final Map<String, String> headers = requestParameters.getHeaders();

        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        if (requestParameters.getUrlParameters() == null) {
            return super.getParams();
        }
        return requestParameters.getUrlParameters();
    }

    @Override
    public Response<T> parseNetworkResponse(final NetworkResponse response) {
        DeviceBandwidthSampler.getInstance().stopSampling();
        // Runs on a Volley worker thread; any parse failure comes back as a ParseError response.
        return requestParameters.getResponseParser().parseNetworkResponse(response);
    }

    @Override
    public void deliverError(final VolleyError error) {
        // The listener gets the converted error, but the checks below still use the original one.
        super.deliverError(VolleyErrorFactory.createReadableError(error));
        DeviceBandwidthSampler.getInstance().stopSampling();
        if (error.networkResponse != null) {
            Timber.e("Received error for request url: %1$s, status code: %2$d", getUrl(), error.networkResponse.statusCode);

            // user needs to reauthenticate
            if (MiteFenAccountUtils.isLoggedIn()
                   && error.networkResponse.statusCode == 401) {
                // A 401 for a logged-in user signs out and skips logging and analytics.
                MiteFenAccountUtils.signOut(MiteFenApplication.getINSTANCE());
                return;
            }


            // Errors received while offline are not reported.
            if (NetworkUtils.isOffline()) {
                return;
            }

            // Always called inside the networkResponse != null branch, which
            // shouldLogErrorToServer relies on.
            if (shouldLogErrorToServer(error)) {
                final String description = "Server error occurred with statusCode = " + error.networkResponse.statusCode;
                ServerLog.error(getFeature(), description);
            }

            Analytics.trackEvent("ApiFailure", getPath(), String.valueOf(error.networkResponse.statusCode));
        }
        else if (error instanceof TimeoutError && !NetworkUtils.networkSpeedIsGarbage()) {
            // A TimeoutError carries no response, so it is reported as status 408, and only when
            // the network is not slow.
            Timber.e("Request timed out due to server slowness; url: %1$s", getUrl());
            Analytics.trackEvent("ApiFailure", getPath(), String.valueOf(408));
        }
    }

    public final boolean shouldLogErrorToServer(final VolleyError error) {
        // Dereferences networkResponse, so it must not be called for errors without a response.
        // Only a timeout on a slow network is left out.
        return (error.networkResponse.statusCode != 408)
                || !NetworkUtils.networkSpeedIsGarbage();
    }

    // Used by android PriorityBlockingQueue to determine which requests to dispatch first
    public void setPriority(final Priority priority) {
        this.priority = priority;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    public final String getPath() {
        // Parsed once and cached; later getUrl changes are not reflected.
        if (path == null) {
            path = Uri.parse(getUrl()).getPath();
        }
        return path;
    }

    /**
     * By default, returns a feature description containing the endpoint path.  Extend this to
     * return a more readable feature description, as in the case where each item in the
     * endpoint path represents a general category (e.g., you have an endpoint /comment/123 that
     * lets you access comments)
     * @return a more readable string that represents the general feature of the endpoint
     */
    public String getFeature() {
        return "API Endpoint: " + getPath();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }
}
