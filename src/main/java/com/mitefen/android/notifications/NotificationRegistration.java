/*
 * Request body that the registration service serializes with Gson when sending a push token to the
 * server; each instance is stamped at construction with the current UTC time under the "timeZone"
 * key, a fixed app name and this device's ID.
 */
package com.mitefen.android.notifications;

import com.mitefen.android.util.MiteFenAccountUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

class NotificationRegistration {
	@Expose
	@SerializedName("timeZone")
	public final DateTime timeZone;

	@Expose
	@SerializedName("appName")
	public final String appName;

	@Expose
	@SerializedName("uniqueIdentifier")
	public final String uniqueId;

	@Expose
	@SerializedName("token")
	private final String token;

	public NotificationRegistration(String token) {
		this.timeZone = DateTime.now(DateTimeZone.UTC);
		this.appName = "InspireAndroid";
		this.uniqueId = MiteFenAccountUtils.getDeviceId();
		this.token = token;
	}
}
