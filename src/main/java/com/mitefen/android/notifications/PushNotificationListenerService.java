package com.mitefen.android.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.application.Preferences;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.intent.IntentActivity;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.logging.ServerLog;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Modifier;

import org.joda.time.DateTime;

import timber.log.Timber;

public class PushNotificationListenerService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		/*
		 * Two types of push notifications: "visible" and "silent". They are differentiated by whether or not the data bundle
		 * contains a key called "content-available".
		 * 
		 * "Visible" notifications are shown to the user, if notifications are enabled. They use the keys "message", "title",
		 * "link" and "sound".
		 * 
		 * "Silent" notifications are not displayed. The JSON in the "message" value is deserialized into the object for its
		 * "event" key, and that object's consume() method is called to update the affected data in the background. No action
		 * is taken if the "initiator" key matches the current device's ID, since the change was made by this device.
		 */

		if (data == null) {
			ServerLog.error("PushNotifications", "Push notification without data received.");
			return;
		}

		final String message = data.getString("message");
		final String link = data.getString("link");
		final String messageTitle = data.getString("title");

		Timber.tag("PushNotifications").i("Push notification received; message = %1$s; link = %2$s", message, link);

		if (data.containsKey("content-available")) // Silent Notification
		{
			// Handling continues; Gson returns null for null input, so the null check below ends
			// it.
			if (message == null) {
				ServerLog.error("PushNotifications", "Silent notification was received but was unable to be deserialized; data: " + IntentUtils.toString(data));
			}

			// Listing FINAL, TRANSIENT and STATIC replaces Gson's default exclusions, so only
			// non-final @Expose fields are filled. The "event" key chooses which subclass is
			// built.
			final GsonBuilder gsonBuilder = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
					.registerTypeAdapter(DateTime.class, new DateTimeSerializer())
					.registerTypeAdapterFactory(SilentNotification.SILENT_NOTIFICATION_TYPE_ADAPTER_FACTORY);
			
			final Gson gson = gsonBuilder.create();

			// Malformed JSON is dropped without logging; silent messages never reach the user
			// either way.
			try {
				final SilentNotification notification = gson.fromJson(message, SilentNotification.class);

				if (notification != null) {
					// The device ID is the receiver, so a null initiator simply fails to match.
					if (MiteFenAccountUtils.getDeviceId().equals(notification.initiatorId)) {
						// broadcast was initiated by our device id, ignore it.
						return;
					}

					notification.consume();
				}
			} catch (JsonSyntaxException ignored) {
			}

			return;
		}

		// This setting gates only visible notifications; silent ones above are handled regardless.
		if (Preferences.INSTANCE.getNotificationsEnabled()) {
			showVisibleNotification(message, link, messageTitle, data.getString("sound"));
		}
	}

	public final void showVisibleNotification(String message, String link, String title, String sound) {

		// A missing or empty sound falls back to the default notification tone.
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.icon_white) // status bar icon
				.setContentText(message)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setSound(!TextUtils.isEmpty(sound) ? Uri.parse(sound) : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		// A missing or empty title falls back to the company name.
		builder.setContentTitle(TextUtils.isEmpty(title) ? getString(R.string.mitefen_company_name) : title);

		// Without a link the notification has no tap action and only dismisses.
		if (!TextUtils.isEmpty(link)) {
			// Need to build the intent that will get fired to the app when opening the notification
			Intent intent = new Intent(this, HomescreenActivity.class);
			intent.putExtra(IntentActivity.Companion.getFROM_SOURCE(), "Push Notification");
			intent.setData(Uri.parse(link));
			// Clears any activities above an existing HomescreenActivity when the link is opened.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent;
			// FLAG_IMMUTABLE needs API 23; older versions get the same one-shot intent without it.
			if (Build.VERSION.SDK_INT >= 23) {
				pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			}
			builder.setContentIntent(pendingIntent);
		}

		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			// The fixed ID 0 means each visible notification replaces the previous one instead of
			// stacking.
			notificationManager.notify(0, builder.build());
		}
	}
}
