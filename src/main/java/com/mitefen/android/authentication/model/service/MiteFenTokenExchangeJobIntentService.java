/*
 * Runs in the background to trade the stored username or email and password for a token. start or
 * enqueueWork queue the job. onHandleWork builds a JSON body, posts it to "user/token" through the
 * shared request queue and blocks for up to 30 seconds on the future. On success it saves the
 * returned user as the profile and resets the authentication header. Analytics records both
 * success and failure. The only exception rethrown is a JSON build error.
 */
package com.mitefen.android.authentication.model.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressLint("Registered")
public class MiteFenTokenExchangeJobIntentService
        extends JobIntentService
{
    public static void enqueueWork(Context context, Intent work)
    {
        // JobIntentService needs the same job id on every enqueue for a given class, and this
        // class uses 3.
        enqueueWork(context, MiteFenTokenExchangeJobIntentService.class, 3, work);
    }

    public static void start()
    {
        // Uses the application instance as the Context, so callers without a Context can queue the
        // job.
        Intent messageIntent = new Intent(MiteFenApplication.getINSTANCE(), MiteFenTokenExchangeJobIntentService.class);
        MiteFenTokenExchangeJobIntentService.enqueueWork(MiteFenApplication.getINSTANCE(), messageIntent);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onHandleWork(Intent intent)
    {
        Timber.i("Exchanging basic auth for token.");
        Preferences preferences = Preferences.INSTANCE;

        // pull out the stored credentials
        String username = preferences.getUsername();
        String email = preferences.getEmail();
        String password = preferences.getPassword();

        JSONObject json = new JSONObject();
        try
        {
            // Username and email are added only when non-empty, so either or both can appear. The
            // password is always put.
            if(!TextUtils.isEmpty(username))
            {
                json.put("username", username);
            }
            if(!TextUtils.isEmpty(email))
            {
                json.put("email", email);
            }
            json.put("password", password);
        }
        catch(JSONException ex)
        {
            Timber.e("Exception when forming JSON for token exchange: %s", ex.getMessage());
            Analytics.trackEvent("Authentication", "TokenExchange", "Failed");
            // Rethrowing after tracking the failure ends this job without sending any request.
            throw new RuntimeException(ex);
        }

        // The future is both the success and the error listener. get() therefore returns the
        // parsed User, or throws an ExecutionException that wraps the Volley error.
        RequestFuture<User> requestFuture = RequestFuture.newFuture();
        GsonRequest<User> exchangeTokenRequest = new GsonRequest<>(
                new RequestParameters
                        .Builder<User>(Request.Method.POST, "user/token", User.class, requestFuture, requestFuture)
                        .setJson(json)
                        .buildMiteFen());
        exchangeTokenRequest.setPriority(Request.Priority.LOW);
        MiteFenApplication.addToRequestQueue(exchangeTokenRequest, "ExchangeTokenRequest");

        try
        {
            // Blocks this worker thread until the response arrives. After 30 seconds it throws a
            // TimeoutException, which the catch below handles.
            User result = requestFuture.get(30L, TimeUnit.SECONDS);

            // A reply with no token is treated as a failure. Nothing is saved, and no analytics
            // event is sent on this path.
            if(result == null || TextUtils.isEmpty(result.miteFenAuthToken))
            {
                Timber.e("MiteFen token exchange failed; unknown error in onResponse");
                return;
            }

            Timber.i("MiteFen token exchange succeeded; saving profile to preferences.");
            Analytics.trackEvent("Authentication", "TokenExchange", "Success");

            Me me = Me.fromUser(result);
            preferences.saveUserProfile(me);

            // reset the authentication header to include the new token.
            VolleyUtils.resetAuthenticationHeader();
        }
        catch(Exception ex)
        {
            // Timeouts, interruptions and request errors all end up here. The stored credentials
            // and profile are left as they were.
            Analytics.trackEvent("Authentication", "TokenExchange", "Failed");
        }
    }
}
