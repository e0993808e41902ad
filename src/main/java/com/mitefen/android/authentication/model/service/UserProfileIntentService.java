/*
 * Fetches the current user's profile from the "me" endpoint, stores it and reports the outcome by
 * local broadcast. start launches the service in the foreground with the action
 * "UpdateUserProfile". onCreate puts it in the foreground on Android O and later, and handleIntent
 * sends that action to refreshProfile. refreshProfile is public static, so it can also be run
 * directly, and it blocks for up to 30 seconds. Both outcomes are broadcast under
 * "UpdateUserProfile": success carries ActionStatus true and the Me under "UserProfile", and
 * failure carries ActionStatus false and an "ErrorMessage".
 */
package com.mitefen.android.authentication.model.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.R;
import com.mitefen.android.application.AppPreferences;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.error.ErrorCodes;
import com.mitefen.android.network.request.ApiRequest;
import com.mitefen.android.network.request.MiteFenRequest;
import com.mitefen.android.social.Me;
import com.mitefen.android.util.BaseIntentService;

import java.util.concurrent.TimeUnit;

public class UserProfileIntentService extends BaseIntentService {

    public UserProfileIntentService() {
        super("ProfileSyncIntentService");
    }

    /**
     * This is a blocking call to refresh the profile; should be called from service thread.
     */
    public static void refreshProfile() {

        final Class<Me> clazz = Me.class;
        final RequestFuture<Me> future = RequestFuture.newFuture();
        // The same future serves as both success and error listener, so get() below either yields
        // the parsed Me or throws with the request error wrapped.
        final ApiRequest<Me> request = new ApiRequest.Builder<>(Request.Method.GET, "me", clazz, future, future).buildDefault();

        final MiteFenRequest<Me> miteFenRequest = new MiteFenRequest<>(request);
        // IMMEDIATE puts this request ahead of lower-priority requests in the queue, such as the
        // LOW token exchange.
        miteFenRequest.setPriority(Request.Priority.IMMEDIATE);
        // The context is needed in both the null-response and exception paths to resolve the error
        // strings.
        final Context context = MiteFenApplication.getAppContext();
        MiteFenApplication.addToRequestQueue(miteFenRequest, "UserProfileRequest");

        try {
            final Me response = future.get(30, TimeUnit.SECONDS);

            // Only a non-null response is saved; the early return keeps the generic error
            // broadcast below from also being sent.
            if (response != null) {
                AppPreferences.CredentialStore.saveProfile(response);
                broadcastProfile("UpdateUserProfile", response);
                return;
            }

            // A null body with no exception still produces a failure broadcast, using only the
            // generic profile_upgrade_failed text.
            broadcastError("UpdateUserProfile", context.getString(R.string.profile_upgrade_failed));
        } catch (Exception e) {
            // The message is taken from ErrorCodes for the caught exception, with
            // profile_upgrade_failed passed as the fallback text and the resource_cook plural with
            // quantity 1.
            broadcastError("UpdateUserProfile",
                    ErrorCodes.getErrorMessage(context,
                            context.getString(R.string.profile_upgrade_failed), R.plurals.resource_cook, 1, e));
        }
    }

    public static void start(Context c) {

        Intent intent = new Intent(c, UserProfileIntentService.class);
        // The action must be exactly "UpdateUserProfile", because handleIntent dispatches on this
        // string.
        intent.setAction("UpdateUserProfile");
        intent.putExtra("MessagePriority", 0);
        ContextCompat.startForegroundService(c, intent);
    }

    /**
     * Receivers read ActionStatus first to tell this intent from the error one, since both use the
     * same action. Profile passes through putExtra, so Me has to be Parcelable or Serializable.
     */
    public static void broadcastProfile(String action, Me profile) {
        Intent intent = new Intent(action);
        intent.putExtra("ActionStatus", true);
        intent.putExtra("UserProfile", profile);
        LocalBroadcastManager.getInstance(MiteFenApplication.getAppContext()).sendBroadcast(intent);
    }

    private static void broadcastError(String action, String errorMessage) {
        Intent intent = new Intent(action);
        intent.putExtra("ActionStatus", false);
        intent.putExtra("ErrorMessage", errorMessage);
        LocalBroadcastManager.getInstance(MiteFenApplication.getAppContext()).sendBroadcast(intent);
    }

    @Override
    protected void handleIntent(Intent intent) {

        // A null intent or an empty action returns without a request or a broadcast, so no
        // listener hears anything.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Only "UpdateUserProfile" is handled; any other action falls through and does nothing.
        switch (action) {
            case "UpdateUserProfile":
                refreshProfile();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id is built from this class name, so it differs from the token exchange
            // service's channel even though the title text matches.
            final String id = UserProfileIntentService.class.getSimpleName() + "_channel";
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
