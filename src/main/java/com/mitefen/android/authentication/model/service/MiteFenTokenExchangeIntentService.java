/*
 * Exchanges the stored basic credentials for an API token and saves the returned profile.
 * startExchange launches the service with startForegroundService. onCreate, on Android O and
 * later, creates a low-importance notification channel and calls startForeground, which that start
 * method requires. handleIntent builds a JSON body from the credential store, posts it to
 * "user/token" and blocks on a RequestFuture for up to 30 seconds. A user with a non-empty token
 * is saved and error codes are cleared; other outcomes only record failure.
 */
package com.mitefen.android.authentication.model.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.AppPreferences;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.error.ErrorCodes;
import com.mitefen.android.network.request.ApiRequest;
import com.mitefen.android.network.request.MiteFenRequest;
import com.mitefen.android.social.Me;
import com.mitefen.android.social.User;
import com.mitefen.android.util.BaseIntentService;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MiteFenTokenExchangeIntentService extends BaseIntentService {

    public MiteFenTokenExchangeIntentService() {
        super("CookbookTokenExchange");
    }

    /**
     * On Android O and later a service started this way must call startForeground soon after it
     * starts, which onCreate below does.
     */
    public static void startExchange() {

        Intent intent = new Intent(MiteFenApplication.getAppContext(), MiteFenTokenExchangeIntentService.class);
        ContextCompat.startForegroundService(MiteFenApplication.getAppContext(), intent);
    }

    @Override
    protected void handleIntent(Intent intent) {

        i.a.a_2.b("Exchanging basic auth for token.");

        // Username and email are each optional and are only added when non-empty, but the password
        // is always put; org.json's put removes the key when the value is null, so a null password
        // leaves it out.
        final String username = AppPreferences.CredentialStore.getUsername();
        final String email = AppPreferences.CredentialStore.getEmail();
        final String password = AppPreferences.CredentialStore.getPassword();
        JSONObject body = new JSONObject();
        try {
            if (!TextUtils.isEmpty(username)) {
                body.put("username", username);
            }
            if (!TextUtils.isEmpty(email)) {
                body.put("email", email);
            }
            body.put("password", password);
        } catch (JSONException e) {
            i.a.a_2.d("Exception when forming JSON for token exchange: %s", e.getMessage());
            Analytics.logEvent("Authentication", "TokenExchange", "Failed");
            throw new RuntimeException(e);
        }

        final Class<User> clazz = User.class;
        // The future is passed as both the success and the error listener, so get() returns the
        // parsed User or throws with the Volley error wrapped.
        final RequestFuture<User> future = RequestFuture.newFuture();
        ApiRequest<User> request = new ApiRequest.Builder<>(Request.Method.POST, "user/token", clazz, future, future)
                .setBody(body)
                .build();

        MiteFenRequest<User> miteFenRequest = new MiteFenRequest<>(request);
        // LOW priority lets other queued requests, such as the IMMEDIATE profile refresh, go
        // first.
        miteFenRequest.setPriority(Request.Priority.LOW);
        MiteFenApplication.addToRequestQueue(miteFenRequest, "ExchangeTokenRequest");

        try {
            // Blocks the calling thread for at most 30 seconds; a timeout surfaces as
            // TimeoutException and is handled in the catch below.
            final User user = future.get(30, TimeUnit.SECONDS);
            // A null user or a blank token counts as failure, but unlike the exception path it
            // records no failure event.
            if (user == null || TextUtils.isEmpty(user.token)) {
                i.a.a_2.d("Cookbook token exchange failed; unknown error in onResponse");
            } else {
                i.a.a_2.b("Cookbook token exchange succeeded; saving profile to preferences.");
                Analytics.logEvent("Authentication", "TokenExchange", "Success");
                // The User is converted to a Me before being stored, so the saved profile has the
                // same type UserProfileIntentService saves.
                AppPreferences.CredentialStore.saveProfile(Me.fromUser(user));
                ErrorCodes.clearErrors();
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag that InterruptedException cleared, so code further
                // up the thread can still see the interruption.
                Thread.currentThread().interrupt();
            }
            i.a.a_2.d("Cookbook token exchange failed: %s", e.toString());
            Analytics.logEvent("Authentication", "TokenExchange", "Failed");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id is built from the class name, giving
            // "MiteFenTokenExchangeIntentService_channel"; re-creating a channel with an existing
            // id does not add a duplicate.
            final String id = MiteFenTokenExchangeIntentService.class.getSimpleName() + "_channel";
            final String title = "User Profile Updating";
            final NotificationChannel notificationChannel = new NotificationChannel(id, title, NotificationManager.IMPORTANCE_LOW);

            final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.createNotificationChannel(notificationChannel);
            }

            startForeground(1,
                    new NotificationCompat.Builder(this, id)
                            .setCategory("service")
                            .setSmallIcon(android.R.drawable.stat_notify_sync)
                            .setContentTitle("Updating User Profile")
                            .setContentText("Updating User Profile data")
                            .setOngoing(true)
                            .build()
            );
        }
    }
}
