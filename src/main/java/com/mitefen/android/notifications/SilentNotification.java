/*
 * Base type for silent push payloads: Gson picks the concrete subclass from the "event" value,
 * "plannerUpdated" or "inboxUpdated", and the listener service then calls consume unless
 * initiatorId matches this device.
 */
package com.mitefen.android.notifications;

import com.mitefen.android.network.gson.RuntimeTypeAdapterFactory;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SilentNotification {
	public static final RuntimeTypeAdapterFactory SILENT_NOTIFICATION_TYPE_ADAPTER_FACTORY = RuntimeTypeAdapterFactory
			.of(SilentNotification.class, "event")
			.registerSubtype(MealPlannerSilentNotification.class, "plannerUpdated")
			.registerSubtype(InboxSilentNotification.class, "inboxUpdated");

	@Expose
	@SerializedName("event")
	public String eventName;

	@Expose
	@SerializedName("initiator")
	public String initiatorId;

	/**
	 * Default handling for a silent notification: starts a change log sync.
	 */
	public void consume() {
		ChangeLogJobIntentService.start();
	}
}
