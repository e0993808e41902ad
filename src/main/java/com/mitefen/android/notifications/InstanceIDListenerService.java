/*
 * Reacts to an instance ID token refresh by queuing an unregister request and then a plain
 * registration request for PushNotificationRegistrationIntentService, whose worker thread handles
 * them in that order.
 */
package com.mitefen.android.notifications;

import android.content.Intent;

public class InstanceIDListenerService extends com.google.android.gms.iid.InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // unregister the device, then register it again
        Intent registerDeviceIntent = new Intent(this, PushNotificationRegistrationIntentService.class);
        registerDeviceIntent.setAction("UnregisterDevice");
        startService(registerDeviceIntent);
        startService(new Intent(this, PushNotificationRegistrationIntentService.class));
    }
}
