// Stand-in for Google Cloud Messaging (play-services-gcm and play-services-iid are not served; the
// service itself is shut down): plain, it reaches no messaging service, so every call fails with
// IOException("SERVICE_NOT_AVAILABLE") and the app's registration-failure path runs.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    private InstanceID() {
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
