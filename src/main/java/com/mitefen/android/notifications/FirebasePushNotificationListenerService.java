/*
 * Receives Firebase data messages and turns each one into either a silent in-app action or a
 * visible system notification. onMessageReceived reads the message, link, title and sound entries
 * from the data map. A "content-available" key sends the message body through a JSON parse into a
 * SilentNotification, which is handled only when its device id differs from this device's. Without
 * that key, and only when the app has push notifications enabled, showNotification builds and
 * posts a notification whose tap opens HomescreenActivity with the link as intent data.
 */
package com.mitefen.android.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.application.BaseApplication;
import com.mitefen.android.network.json.DateTimeTypeAdapter;
import com.mitefen.android.util.Utils;
import com.mitefen.android.util.intent.IntentActivity;
import com.mitefen.android.util.intent.IntentUtils;
import com.mitefen.android.util.logging.AppLogger;
import com.google.b.g_2;
import com.google.b.t;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Modifier;
import java.util.Map;

public class FirebasePushNotificationListenerService extends FirebaseMessagingService {

    /**
     * Shows a notification to the user
     * @param message the message the notification should display
     * @param link the link to take the user to when the notification is clicked
     * @param title the title of the notification
     * @param customSound a custom sound to play when the notification is received
     */
    private void showNotification(String message, String link, String title, String customSound){
        // Auto-cancel removes the notification once it is tapped, and the big text style lets long
        // messages expand past one line.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon_white)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        //handle sound
        Uri notificationSound;
        // A non-empty "sound" value is used verbatim as a URI; a null or empty value falls back to
        // the device's default notification sound.
        if(!TextUtils.isEmpty(customSound)){
            notificationSound = Uri.parse(customSound);
        }
        else {
            notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        notificationBuilder.setSound(notificationSound);

        //set notification's title
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.mitefen_company_name);
        }
        notificationBuilder.setContentTitle(title);

        //add link to notification
        if(!TextUtils.isEmpty(link)) {
            PendingIntent contentIntent;
            // The link is passed as intent data, so every tap lands in HomescreenActivity first;
            // CLEAR_TOP removes any activities above an existing HomescreenActivity in the task.
            Intent intent = new Intent(this, HomescreenActivity.class);
            intent.putExtra(IntentActivity.Extras.getSourceKey(), "Push Notification");
            intent.setData(Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With FLAG_ONE_SHOT, the pending intent can fire only once.
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
            notificationBuilder.setContentIntent(contentIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is only logged, and nothing is shown.
        if (remoteMessage == null) {
            AppLogger.logError("PushNotifications", "Push notification without data received.");
        }
        else {
            Map<String, String> data = remoteMessage.getData();
            String message = data.get("message");
            String link = data.get("link");
            String title = data.get("title");

            i.a.a_2.a("PushNotifications").b("Push notification received; message = %1$s; link = %2$s", message, link);

            // Only the key's presence matters, not its value, and such messages never produce a
            // visible notification.
            if (data.containsKey("content-available")) {
                if (message == null) {
                    String logString = "Silent notification was received but was unable to be deserialized; data: " + IntentUtils.mapToString(data);
                    i.a.a_2.a("PushNotifications").d(logString);
                    AppLogger.logError("PushNotifications", logString);
                }
                // Before parsing, the builder chain is given the FINAL, TRANSIENT and STATIC
                // modifiers, a DateTimeTypeAdapter and SilentNotification's serialization
                // strategy.
                g_2 customGson = new g_2().a()
                        .a(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                        .a(org.a.a.b_2.class, new DateTimeTypeAdapter())
                        .a(SilentNotification.SERIALIZATION_STRATEGY);
                try {
                    SilentNotification silentNotification = customGson.c().a(message, SilentNotification.class);
                    // A null parse result is ignored, as is a notification carrying this device's
                    // own id.
                    if (silentNotification != null && !Utils.getDeviceId().equals(silentNotification.deviceId)) {
                        silentNotification.handle();
                    }
                } catch (t e) {
                    // A parse failure is logged with the raw message and otherwise swallowed.
                    AppLogger.logError("Push Notifications", "Silent notification received with invalid json: " + message);
                }
            } else if (BaseApplication.instance.arePushNotificationsEnabled()) {
                // When pushes are disabled in BaseApplication, non-silent messages are dropped
                // without any log.
                showNotification(message, link, title, data.get("sound"));
            }
        }
    }
}
