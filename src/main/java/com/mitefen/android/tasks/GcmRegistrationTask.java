/*
 * Registers the device for Google Cloud Messaging push notifications in the background and reports
 * the resulting ID to the app's server. This runs only when Play services are available and
 * notifications are not turned off in preferences. It also needs the stored registration to be
 * missing, at least a week old, or from a different app version. The ID, time and app version are
 * saved only when the server replies with an OK status and the exact message "Device registered.".
 * Other replies, and I/O or JSON errors, are reported to analytics as a failed registration.
 */
package com.mitefen.android.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.mitefen.android.MiteFenPreferences;
import com.mitefen.android.PreferencesManager;
import com.mitefen.android.analytics.AnalyticsManager;
import com.mitefen.android.api.API;
import com.mitefen.android.api.StatusCodes;
import com.mitefen.android.utilities.Consts;
import com.mitefen.android.utilities.DebugLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {

	private Context context;

	/**
	 * 1000 × 3600 × 24 × 7 = 604,800,000 ms, which is seven days; the product fits in an int
	 * before it is widened to long.
	 */
	public static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	public GcmRegistrationTask(Context argContext) {
		this.context = argContext;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		// Only register when Google Play services are available.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			
			PreferencesManager pm = new PreferencesManager();
			MiteFenPreferences prefs = pm.getPreferences(context);
	
			// Taking the absolute difference means a stored time later than now, for example after
			// the clock is moved back, still counts as a positive age.
			long registrationAge = Math.abs(prefs.gcmRegistrationTime
					- (new Date().getTime()));
			boolean isSameVersion = Consts.getAppVersion(context).equals(
					prefs.gcmRegistrationAppVersion);
	
			// Register again when there is no stored registration ID, it has
			// expired, or the app version changed.
			if (prefs.gcmRegistrationId == null
					|| prefs.gcmRegistrationId.equals("")
					|| registrationAge >= REGISTRATION_EXPIRY_TIME_MS
					|| !isSameVersion) {
				if(prefs.disableNotifications){
					DebugLog.LOGI("Skipping GCM registration - disable preference was detected");
				}else{
					try {
						GoogleCloudMessaging gcm = GoogleCloudMessaging
								.getInstance(context);
						String projectId = "YOUR_GCM_SENDER_ID";/* Project number */
						String registrationId = gcm.register(projectId);
						if (registrationId != null) {
							//Send registration to MiteFen's server
							String output = API.registerForPushNotifications(
									context, registrationId);
		
							// A null reply ends the attempt without saving anything and without
							// reporting a failure.
							if (output != null) { // Device registration completed on MiteFen's
								// server
								DebugLog.LOGD("GCM: registrationId: " + registrationId);
								JSONObject json = new JSONObject(output);
								int statusCode = json.getInt("StatusCode");
								String message = json.getString("Message");
								if (statusCode == StatusCodes.STATUS_OK
										&& message.equals("Device registered.")) {
									//Mark registered in shared prefs 
									prefs = pm.getPreferences(context); //get them again in case they changed
									prefs.gcmRegistrationId = registrationId;
									prefs.gcmRegistrationTime = (new Date()).getTime();
									prefs.gcmRegistrationAppVersion = Consts.getAppVersion(context);
									pm.savePreferences(context, prefs);
								}else{
									AnalyticsManager.apnsRegistrationFailed(context);
								}
							}
						}
					} catch (IOException ex) {
						DebugLog.LOGE("Error registering for GCM:", ex);
						AnalyticsManager.apnsRegistrationFailed(context);
					} catch (JSONException e) {
						AnalyticsManager.apnsRegistrationFailed(context);
					}
				}
			}
			
		}
		
		return null;
	}
}
