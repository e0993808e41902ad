/*
 * Fetches the signed-in user's profile from "me" in the background and reports the outcome by
 * broadcast. startServiceToUpdateUserProfile queues an intent with the UpdateUserProfile action.
 * onHandleWork dispatches on that action to updateUserProfile, which sends an authenticated GET
 * and waits up to 30 seconds for it. On success it stores the profile in Preferences and
 * broadcasts it. On failure it broadcasts an error message. Receivers listen for the action string
 * "UpdateUserProfile" and read "ActionStatus", then either "UserProfile" or "ErrorMessage".
 */
package com.mitefen.android.authentication.model.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.gson.UserDeserializer;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.Me;

import java.util.concurrent.TimeUnit;

@SuppressLint("Registered")
public class UserProfileJobIntentService
        extends JobIntentService {
    public static void startServiceToUpdateUserProfile(Context context) {
        // The action set here is what onHandleWork later switches on.
        Intent messageIntent = new Intent(context, UserProfileJobIntentService.class);
        messageIntent.setAction(UpdateUserProfileAction);
        messageIntent.putExtra("MessagePriority", 0);

        enqueueWork(context, messageIntent);
    }

    public static void enqueueWork(Context context, Intent work) {
        // Job id 4 must stay fixed for this class and distinct from the 3 used by
        // MiteFenTokenExchangeJobIntentService.
        enqueueWork(context, UserProfileJobIntentService.class, 4, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // A null intent or an empty action ends the work without any broadcast, so receivers hear
        // nothing.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Any action other than UpdateUserProfile is ignored.
        switch (action) {
            case UpdateUserProfileAction:
                updateUserProfile();
                break;
        }
    }

    /**
     * Send a request to retrieve the user's profile information.
     */
    public static void updateUserProfile() {
        // get() below blocks the calling thread until the reply or a 30-second timeout, so this
        // must run off the main thread, as it does when called from onHandleWork.
        RequestFuture<Me> requestFuture = RequestFuture.newFuture();
        GsonRequest<Me> profileRequest = new GsonRequest<>(
                new RequestParameters
                        .Builder<Me>(Request.Method.GET, "me", Me.class, requestFuture, requestFuture)
                        // Me keeps its token and accounting in vals, which the request's Gson skips
                        // (final fields): the Me payload is read by its own deserializer.
                        .addTypeAdapter(Me.class, new UserDeserializer())
                        .buildMiteFenAuthenticated());
        // IMMEDIATE lets this request go ahead of queued lower-priority requests, such as the LOW
        // token exchange.
        profileRequest.setPriority(Request.Priority.IMMEDIATE);
        MiteFenApplication.addToRequestQueue(profileRequest, "UserProfileRequest");


        try {
            Me profile = requestFuture.get(30L, TimeUnit.SECONDS);
            // A null profile falls through to the generic failure message.
            if (profile != null) {
                Preferences.INSTANCE.saveUserProfile(profile);
                broadcastUpdateSuccessIntent(UpdateUserProfileAction, profile);
                return;
            }

            broadcastUpdateFailureIntent(UpdateUserProfileAction,
                    MiteFenApplication.getINSTANCE()
                            .getString(R.string.profile_upgrade_failed));
        } catch (Exception ex) {

            // The generic text is the fallback. VolleyUtils builds the broadcast message from it,
            // the plural resource with quantity 1 and the status code taken from the exception.
            String errorText = MiteFenApplication.getINSTANCE().getString(R.string.profile_upgrade_failed);
            broadcastUpdateFailureIntent(
                    UserProfileJobIntentService.UpdateUserProfileAction,
                    VolleyUtils.getErrorMessage(
                            MiteFenApplication.getINSTANCE(),
                            errorText,
                            R.plurals.resource_cook,
                            1,
                            VolleyUtils.getStatusCode(ex)));
        }
    }

    /**
     * Success broadcasts carry the profile itself, so receivers do not need to reload it from
     * Preferences.
     */
    public static void broadcastUpdateSuccessIntent(String action, Me profile) {
        Intent intent = new Intent(action);
        intent.putExtra("ActionStatus", true);
        intent.putExtra("UserProfile", profile);
        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
    }

    public static void broadcastUpdateFailureIntent(String action, String errorMessage) {
        Intent intent = new Intent(action);
        intent.putExtra("ActionStatus", false);
        intent.putExtra("ErrorMessage", errorMessage);
        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
    }

    /**
     * The same string serves as the job intent action and the broadcast action. Because it is
     * private, receivers must use the literal "UpdateUserProfile".
     */
    private static final String UpdateUserProfileAction = "UpdateUserProfile";
}
