package com.mitefen.android;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.mitefen.android.api.API;
import com.mitefen.android.utilities.DebugLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Receives GCM messages and shows them as notifications, or unregisters from
 * push notifications when they are disabled in the preferences.
 */
public class BOGcmBroadcastReceiver extends BroadcastReceiver {

    Context context;
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "mitefen_push";
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    @Override
    public void onReceive(Context context, Intent intent) {

	MiteFenPreferences prefs = (new PreferencesManager()).getPreferences(context);

	GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
	this.context = context;
	// The getMessageType() intent parameter must be the intent you received
	// in your BroadcastReceiver.
	String messageType = gcm.getMessageType(intent);

	// Send-error and deleted-message types are ignored. Every other type, including ordinary
	// messages, is handled.
	if (!GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)
		&& !GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

	    // With notifications turned off, any message that still arrives triggers unregistration
	    // instead of being shown.
	    if (prefs.disableNotifications) {
		DebugLog.LOGI("Received GCM notification with disabled preference set");
		new UnregisterTask().execute();
	    } else {
		sendNotification(intent.getExtras());
	    }
	}

	// The result is RESULT_OK whichever branch ran.
	setResultCode(Activity.RESULT_OK);
    }

    private void sendNotification(Bundle extras) {
	mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	String bodyText = extras.getString("alert");
	String link = extras.getString("link");

	// A missing or empty alert shows no notification.
	if (bodyText == null || bodyText.equals(""))
	    // There is nothing to display, so just exit
	    return;

	// Forward the user to the MiteFenAndroid app when the notification is
	// clicked
	PendingIntent contentIntent;
	final Intent goToIntent = new Intent(context, SearchResults.class);

	// replace spaces with %20 character
	if (link != null)
	    link = link.replaceAll(" ", "%20");

	// With no link, a tap opens SearchResults plainly. With a link, the intent carries it as VIEW
	// data plus the "APNS" extra.
	if (link != null && !link.equals("")) {
	    goToIntent.setAction(Intent.ACTION_VIEW);
	    goToIntent.setData(Uri.parse(link));
	    goToIntent.putExtra("APNS", true);
	}

	contentIntent = PendingIntent.getActivity(context, 0, goToIntent, PendingIntent.FLAG_IMMUTABLE);

	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	    mNotificationManager.createNotificationChannel(new NotificationChannel(
		    CHANNEL_ID, "MiteFen", NotificationManager.IMPORTANCE_DEFAULT));
	}

	// Build the message
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
		context, CHANNEL_ID).setSmallIcon(R.drawable.icon)
		.setContentTitle("MiteFen").setAutoCancel(true)
		.setContentText(bodyText);
	mBuilder.setContentIntent(contentIntent);

	// The id is fixed, so each new message replaces the one already shown.
	mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Background task to unregister from push notifications
     */
    private class UnregisterTask extends AsyncTask<String, String, String> {

	@Override
	protected String doInBackground(String... arg0) {
	    return API.unregisterForPushNotifications(context);
	}
    }
}
