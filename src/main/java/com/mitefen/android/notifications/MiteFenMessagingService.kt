/*
 * Sorts each incoming Firebase data message into a silent or a visible path by whether its data
 * map has the "content-available" key. Silent messages have their "message" JSON parsed by Gson
 * into a SilentNotification, which is consumed unless this device started it. Visible messages are
 * shown only when the notifications preference is on; they get the message text, a title, a sound
 * and an optional tap link to HomescreenActivity. On Android 8.0 and later the channel is created
 * before anything is posted, and every post uses id 0, so each new notification replaces the last
 * one.
 */
package com.mitefen.android.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.mitefen.android.HomescreenActivity
import com.mitefen.android.R
import com.mitefen.android.application.Preferences
import com.mitefen.android.network.gson.DateTimeSerializer
import com.mitefen.android.util.MiteFenAccountUtils
import com.mitefen.android.util.intent.IntentActivity
import com.mitefen.android.util.intent.IntentUtils
import com.mitefen.android.util.logging.ServerLog
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException

import java.lang.reflect.Modifier

import org.joda.time.DateTime

import timber.log.Timber

class MiteFenMessagingService : FirebaseMessagingService() {
    /**
     * Keys read from RemoteMessage.data; TITLE, LINK and SOUND are used only on the visible path.
     */
    val MESSAGE_JSON = "message"
    val LINK = "link"
    val CONTENT_AVAILABLE_KEY = "content-available"
    val TITLE = "title"
    val SOUND = "sound"
    val PUSH_NOTIFICATIONS = "PushNotifications"
    val PUSH_CHANNEL_ID = "mitefen_push"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check to see if this is a silent push notification. If so, treat it as such.
        val message: String? = remoteMessage.data[MESSAGE_JSON]
        val link: String? = remoteMessage.data[LINK]
        val title: String? = remoteMessage.data[TITLE]

        // The log runs before the branch, so silent and visible messages are both recorded.
        Timber.tag(PUSH_NOTIFICATIONS).i("Push notification received; message = %1\$s; link = %2\$s", message, link)
        // Only whether the key is present matters, not its value, so even an empty
        // "content-available" value takes the silent path.
        if (remoteMessage.data!!.containsKey(CONTENT_AVAILABLE_KEY)) {
            // Logging does not stop the flow; Gson returns null for a null JSON string, so nothing
            // is consumed afterwards.
            if (message == null) {
                ServerLog.error(
                    PUSH_NOTIFICATIONS, "Silent notification was received but was unable to be " +
                            "deserialized; data: " + IntentUtils.toString(remoteMessage.data)
                )
            }
            // The Gson instance is built again for every silent message. Only fields marked
            // @Expose that are not final, transient or static are read, and DateTime fields go
            // through DateTimeSerializer.
            val gson = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .excludeFieldsWithModifiers(
                    Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC
                )
                .registerTypeAdapter(DateTime::class.java, DateTimeSerializer())
                .registerTypeAdapterFactory(SilentNotification.SILENT_NOTIFICATION_TYPE_ADAPTER_FACTORY)
                .create()

            // Try to get the notification from the JSON. If it fails, just don't consume the notification
            // on the device.
            try {
                val notification: SilentNotification? = gson.fromJson(message, SilentNotification::class.java)
                if (notification != null) {
                    if (MiteFenAccountUtils.getDeviceId() == notification.initiatorId) {
                        // If the device has initiated this notification, it is a no-op
                        return
                    }
                    // Reached only for a parsed notification whose initiatorId differs from this
                    // device's id.
                    notification.consume()
                }
            } catch (e: JsonSyntaxException) {
                // Malformed payload: the notification is ignored
            }
        } else {
            // The preference gates only visible notifications; silent ones are consumed whatever
            // it is set to.
            if (Preferences.notificationsEnabled) {
                showVisibleNotification(message, link, title, remoteMessage.data[SOUND])
            }
        }
    }

    fun showVisibleNotification(message: String?, link: String?, title: String?, sound: String?) {
        // A null or empty sound falls back to the default notification ringtone; anything else is
        // parsed as a URI.
        val mBuilder = NotificationCompat.Builder(this, PUSH_CHANNEL_ID)
            .setSmallIcon(R.drawable.icon_white)
            .setContentText(message)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setSound(
                if (!TextUtils.isEmpty(sound)) Uri.parse(sound)
                else RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            )
        // A null or empty title shows the company name string instead.
        mBuilder.setContentTitle(
            if (TextUtils.isEmpty(title)) getString(R.string.mitefen_company_name) else title
        )

        // Create a link intent, if necessary
        if (!TextUtils.isEmpty(link)) {
            // The link becomes the intent's data URI, and the FROM_SOURCE extra marks the launch
            // as coming from a push.
            val linkIntent = Intent(this, HomescreenActivity::class.java)
            linkIntent.putExtra(IntentActivity.FROM_SOURCE, "Push Notification")
            linkIntent.data = Uri.parse(link)
            linkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_IMMUTABLE is added only from API 23, where it exists. FLAG_ONE_SHOT lets the
            // PendingIntent be sent once.
            mBuilder.setContentIntent(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.getActivity(
                    this,
                    0,
                    linkIntent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
                )
                else PendingIntent.getActivity(
                    this, 0, linkIntent,
                    PendingIntent.FLAG_ONE_SHOT
                )
            )
        }
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8.0 a notification is posted only on a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing the same channel id again does not make a second channel, so this runs on
            // every post.
            mNotificationManager.createNotificationChannel(
                NotificationChannel(PUSH_CHANNEL_ID, getString(R.string.mitefen_company_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }

        // Note that this follows the convention of only having one composite notification of this nature active at any one time
        mNotificationManager.notify(0, mBuilder.build())
    }
}
