// Stand-in for Google Cloud Messaging (play-services-gcm and play-services-iid are not served; the
// service itself is shut down): plain, it reaches no messaging service, so every call fails with
// IOException("SERVICE_NOT_AVAILABLE") and the app's registration-failure path runs.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
