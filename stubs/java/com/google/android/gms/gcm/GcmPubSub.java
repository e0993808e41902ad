// Stand-in for Google Cloud Messaging (play-services-gcm and play-services-iid are not served; the
// service itself is shut down): plain, it reaches no messaging service, so every call fails with
// IOException("SERVICE_NOT_AVAILABLE") and the app's registration-failure path runs.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GcmPubSub {
    private GcmPubSub() {
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub();
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
