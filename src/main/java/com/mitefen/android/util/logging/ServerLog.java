/*
 * Sends diagnostic messages to the server as fire-and-forget POST requests. inform, warn and error
 * add a severity prefix and call log. log adds the feature name and the stored username and user
 * id, and wraps the text as the "notes" field of a JSON body. It then queues an authenticated,
 * low-priority request on the application's queue; both listeners ignore what they receive.
 */
package com.mitefen.android.util.logging;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerLog {
    public static void inform(String feature, String message) {
        log(feature, "Info: " + message);
    }

    public static void log(final String feature, String message) {
        // For example, log("Sync", "Warn: late") first becomes "Feature: Sync Warn: late" before
        // the user data is appended.
        message = "Feature: " + feature + " " + message;
        Preferences preferences = Preferences.INSTANCE;
        message += "\n\n User Data: username = " + preferences.getUsername() + "\n userId = "
                + preferences.getUserId();
        JSONObject logData = new JSONObject();
        try {
            logData.put("notes", message);
        } catch (JSONException e) {
            // A JSON failure skips the send silently.
            return;
        }
        GsonRequest<ServerLogConfirmation> logRequest = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST, "/private/log",
                ServerLogConfirmation.class, new Response.Listener<ServerLogConfirmation>() {

                    @Override
                    public void onResponse(ServerLogConfirmation confirmation) {
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }).setJson(logData)
                .buildMiteFenAuthenticated());

        logRequest.setPriority(Request.Priority.LOW);
        // The Volley policy sets a 20s timeout, one retry and a backoff multiplier of 1, so the
        // retry's timeout grows to 40s.
        logRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20), 1, 1));

        MiteFenApplication.addToRequestQueue(logRequest);
    }

    public static void warn(String feature, String message) {
        log(feature, "Warn: " + message);
    }

    public static void error(String feature, String message) {
        log(feature, "Error: " + message);
    }

    /**
     * Only timeouts and ExecutionExceptions produce a log entry; the latter combines its own
     * message with its cause's message. Other exceptions are ignored.
     */
    public static void logNetworkError(GsonRequest request, Exception e) {
        if (e instanceof TimeoutError) {
            warn(request.getFeature(), "Request timed out.");
        } else if (e instanceof ExecutionException) {
            error(request.getFeature(), "Message: " + e.getMessage() + "; Cause: " + e.getCause().getMessage());
        }
    }
}
