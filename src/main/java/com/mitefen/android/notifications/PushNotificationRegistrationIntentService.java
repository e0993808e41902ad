/*
 * Registers and unregisters this device for push notifications. onHandleIntent routes either to
 * refreshToken, which obtains an InstanceID token, queues a registration request to the server and
 * subscribes the token to each topic, or to unregister, which deletes the token and queues a
 * DELETE for the device. The push token stored in AppPreferences tracks the outcome: it is set
 * only when the server answers the registration with a body, and cleared on failure or on
 * unregistering.
 */
package com.mitefen.android.notifications;

import android.app.IntentService;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.AppPreferences;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.adapter.DateTimeTypeAdapter;
import com.mitefen.android.network.request.ApiRequest;
import com.mitefen.android.network.request.MiteFenRequest;
import com.mitefen.android.network.response.GenericServerResponse;
import com.mitefen.android.util.DeviceUtils;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Locale;

import timber.log.Timber;

public class PushNotificationRegistrationIntentService extends IntentService {

    /**
     * Each entry becomes a /topics/ subscription in subscribeToTopics.
     */
    private static final String[] topics = {"global"};

    public PushNotificationRegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null action, as sent by InstanceIDListenerService after a token refresh, is handled
        // like RegisterDevice; any other unknown action does nothing.
        if(intent.getAction() == null) {
            // no action given: refresh the token and register
            refreshToken();
            return;
        }
        switch(intent.getAction()) {
            case "RegisterDevice":
                refreshToken();
                break;
            case "UnregisterDevice":
                unregister();
                break;
        }
    }

    private void refreshToken() {
        // When registration is disabled, the method returns before the completion broadcast, so
        // listeners get no registrationComplete.
        if(AppPreferences.CredentialStore.isPushRegistrationDisabled())
            return;
        try {
            synchronized ("RegIntentService") {
                // Get updated InstanceID token
                InstanceID instanceID = InstanceID.getInstance(this);
                // getToken makes a blocking network call on the worker thread; the sender id comes
                // from the gcm_sender_id string resource.
                String token = instanceID.getToken(getString(R.string.gcm_sender_id), "GCM", null);
                Timber
                        .tag("PushNotifications")
                        .b("GCM Registration Token received");

                // registerWithServer only queues the request, so the token is stored later by its
                // listener; subscribeToTopics runs right away with the same token.
                registerWithServer(token);
                subscribeToTopics(token);

            }
        }
        catch(Exception ex) {
            Timber.tag("PushNotifications").a(ex, "Failed to complete token refresh");
            // Any failure here, including the RuntimeException that subscribeToTopics throws on an
            // IOException, clears the stored token.
            AppPreferences.CredentialStore.clearPushToken();
        }

        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

    }

    private void registerWithServer(final String token) {
        // Cancelling earlier requests under the same tag leaves only this newest registration in
        // flight.
        MiteFenApplication.cancelPendingRequests("RegisterForPushNotifications");
        final Gson gson = new GsonBuilder()
                .a(org.a.a.b_2.class, new DateTimeTypeAdapter())
                .a()
                .create();

        ApiRequest request = new ApiRequest.Builder<GenericServerResponse>(Request.Method.POST, "private/notify/register", GenericServerResponse.class, new Response.Listener<GenericServerResponse>() {
            @Override
            public void onResponse(GenericServerResponse response) {
                Timber.tag("PushNotifications").b("Push Notifications Registered; token = %1$s; response = %2$s", token, (response != null) ? response.message : "null");
                // A null body is treated like an error: the token is cleared rather than stored.
                if(response == null) {
                    AppPreferences.CredentialStore.clearPushToken();
                } else {
                    AppPreferences.CredentialStore.setPushToken(token);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppPreferences.CredentialStore.clearPushToken();
            }
        }).body(gson.toJson(new PushRegistration(token))).build();

        MiteFenRequest miteFenRequest = new MiteFenRequest(request);

        MiteFenApplication.addToRequestQueue(miteFenRequest, "RegisterForPushNotifications");
    }

    private void unregister() {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            instanceID.deleteToken(getString(R.string.gcm_sender_id), "GCM");
        }
        catch(IOException ex) {
            // a failed token deletion is ignored
        }

        // Same tag handling as registration: a pending unregister is cancelled before the new one
        // is queued.
        MiteFenApplication.cancelPendingRequests("UnregisterForPushNotifications");
        ApiRequest request = new ApiRequest.Builder<GenericServerResponse>(Request.Method.DELETE, String.format(Locale.US, "private/notify/device/%s", DeviceUtils.getDeviceId()), GenericServerResponse.class, new Response.Listener<GenericServerResponse>() {
            @Override
            public void onResponse(GenericServerResponse response) {
                // nothing to do here
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // nothing to do here
            }
        }).build();

        MiteFenRequest miteFenRequest = new MiteFenRequest(request);

        MiteFenApplication.addToRequestQueue(miteFenRequest, "UnregisterForPushNotifications");
        // The local token is cleared at once, without waiting for the DELETE response, which is
        // ignored either way.
        AppPreferences.CredentialStore.clearPushToken();
    }

    private void subscribeToTopics(String token) {
        for(String topic : topics) {
            try {
                GcmPubSub.getInstance(this).subscribe(token, "/topics/" + topic, null);
            }
            catch(IOException ex) {
                // Wrapping the IOException lets it escape the loop, so later topics are not
                // subscribed, and refreshToken's catch handles it.
                throw new RuntimeException(ex);
            }
        }
    }
}
