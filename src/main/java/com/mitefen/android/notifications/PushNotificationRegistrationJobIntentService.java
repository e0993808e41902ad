/*
 * Background work that registers this device for push notifications or unregisters it.
 * Registration fetches a GCM token, posts it to the server in a NotificationRegistration body and
 * subscribes it to each topic in TOPICS; the server's reply decides whether the token is saved in
 * Preferences or the token preferences are reset. Unregistration deletes the local token, sends a
 * DELETE for this device's ID with the captured credentials and resets the token preferences.
 * Callers use the two static start methods, which enqueue intents whose action selects the path in
 * onHandleWork.
 */
package com.mitefen.android.notifications;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.response.GenericServerResponse;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;

import timber.log.Timber;

@SuppressLint("Registered")
public class PushNotificationRegistrationJobIntentService extends JobIntentService {
	public static void enqueueWork(Context context, Intent work) {
		// JobIntentService requires the same job ID, here 10, for every enqueue to this class.
		JobIntentService.enqueueWork(context, PushNotificationRegistrationJobIntentService.class, 10, work);
	}

	public static final String[] TOPICS = {"global"};

	@Override
	public void onHandleWork(Intent intent) {
		// An intent with no action is treated as a registration request; an unrecognised action
		// does nothing.
		if (intent.getAction() == null) {
			registerForPushNotifications();
		} else {
			switch (intent.getAction()) {
				case "RegisterDevice":
					registerForPushNotifications();
					break;
				case "UnregisterDevice":
					// The extra is null when absent, in which case unregisterDeviceAtServer falls
					// back to the current authentication header.
					unregisterDeviceAtServer((HashMap<String, String>) intent.getSerializableExtra("Authentication"));
					break;
			}
		}
	}

	public static void startServiceForUnregisterDevice() {
		Intent intent = new Intent(MiteFenApplication.getINSTANCE(), PushNotificationRegistrationJobIntentService.class);
		intent.setAction("UnregisterDevice");
		// The user's credentials go with the work: a sign-out removes them before it runs.
		intent.putExtra("Authentication", new HashMap<>(VolleyUtils.getAuthenticationHeader()));
		PushNotificationRegistrationJobIntentService.enqueueWork(MiteFenApplication.getINSTANCE(), intent);
	}

	public static void startServiceForRegisterDevice() {
		Intent intent = new Intent(MiteFenApplication.getINSTANCE(), PushNotificationRegistrationJobIntentService.class);
		intent.setAction("RegisterDevice");
		PushNotificationRegistrationJobIntentService.enqueueWork(MiteFenApplication.getINSTANCE(), intent);
	}

	/**
	 * Obtains a GCM registration token, sends it to the MiteFen server and subscribes to the topics in TOPICS,
	 * unless the token has already been sent to the server.
	 */
	public final void registerForPushNotifications() {
		if (Preferences.INSTANCE.isGcmTokenSentToServer()) {
			// Already registered, no need to try again.
			return;
		}

		try {
			// A string literal is interned, so every thread in the process locks the same object
			// and token fetch, upload and subscription never overlap.
			synchronized ("RegIntentService") {
				InstanceID instanceID = InstanceID.getInstance(this);
				String token = instanceID.getToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

				Timber.tag("PushNotifications").i("GCM Registration Token: " + token);

				// This only queues the POST; whether the token is stored or the preferences are
				// reset happens later in its response callbacks.
				sendRegistrationToServer(token);

				// Subscribe to topic channels
				subscribeTopics(token);
			}
		} catch (Exception e) {
			// A failure in getToken or subscribeTopics lands here and resets the token
			// preferences.
			Timber.tag("PushNotifications").d(e, "Failed to complete token refresh");
			Preferences.INSTANCE.resetGcmTokenPrefs();
		}

		// Notify UI that registration has completed
		final Intent registrationComplete = new Intent("registrationComplete");
		// Sent after both success and failure, but not when the early return above skips
		// registration.
		MiteFenApplication.getINSTANCE().sendBroadcast(registrationComplete);
	}

	public final void unregisterDeviceAtServer(Map<String, String> authentication) {
		try {
			// A failed local token deletion is ignored so the server is still told to drop the
			// device.
			InstanceID.getInstance(this).deleteToken(getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
		} catch (IOException ignored) {
		}

		MiteFenApplication.cancelPendingRequests("UnregisterForPushNotifications");

		final GsonRequest request = new GsonRequest(new RequestParameters.Builder<>(Request.Method.DELETE, String.format(Locale.US, "private/notify/device/%s", MiteFenAccountUtils.getDeviceId()), GenericServerResponse.class, new Response.Listener<GenericServerResponse>() {
			@Override
			public void onResponse(final GenericServerResponse response) {}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				// Do Nothing
			}
		}).addHeaders(authentication != null ? authentication : VolleyUtils.getAuthenticationHeader()).buildMiteFen());

		MiteFenApplication.addToRequestQueue(request, "UnregisterForPushNotifications");

		Preferences.INSTANCE.resetGcmTokenPrefs();
	}

	/**
	 * Tells the MiteFen server that we're registering a GCM token.
	 */
	public final void sendRegistrationToServer(final String token) {

		// Drops any earlier registration request still queued under this tag before the new one is
		// added.
		MiteFenApplication.cancelPendingRequests("RegisterForPushNotifications");

		// Only @Expose fields are written, so the body carries the four NotificationRegistration
		// fields, including its private token, with DateTime handled by DateTimeSerializer.
		final Gson gson = new GsonBuilder()
				.registerTypeAdapter(DateTime.class, new DateTimeSerializer())
				.excludeFieldsWithoutExposeAnnotation()
				.create();

		final GsonRequest req = new GsonRequest(new RequestParameters.Builder<>(Request.Method.POST, "private/notify/register", GenericServerResponse.class, new Response.Listener<GenericServerResponse>() {
			@Override
			public void onResponse(final GenericServerResponse response) {
				Timber.tag("PushNotifications").i("Push Notifications Registered; token = %1$s; response = %2$s", token, (response != null ? response.message : "null"));
				// A null reply counts as failure and clears the token preferences; any non-null
				// reply saves the token.
				if (response == null) {
					Preferences.INSTANCE.resetGcmTokenPrefs();
					return;
				}

				Preferences.INSTANCE.setGcmRegistrationId(token);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(final VolleyError error) {
				Preferences.INSTANCE.resetGcmTokenPrefs();
			}
		})
				.setJson(gson.toJson(new NotificationRegistration(token)))
				.buildMiteFenAuthenticated());

		MiteFenApplication.addToRequestQueue(req, "RegisterForPushNotifications");
	}

	/**
	 * Subscribe to any GCM topics of interest, as defined by the TOPICS constant.
	 *
	 * @param token GCM token
	 *
	 * @throws IOException if unable to reach the GCM PubSub service
	 */
	public final void subscribeTopics(String token) throws IOException {
		// An IOException from any subscription propagates to registerForPushNotifications, which
		// resets the token preferences; topics after the failing one are not subscribed.
		for (String topic : TOPICS) {
			GcmPubSub pubSub = GcmPubSub.getInstance(this);
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}
