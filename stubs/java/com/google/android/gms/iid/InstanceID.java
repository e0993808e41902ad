// Stand-in for Google Cloud Messaging (play-services-gcm and play-services-iid are not served; the
// service itself is shut down): plain, it reaches no messaging service, so every call fails with
// IOException("SERVICE_NOT_AVAILABLE") and the app's registration-failure path runs. Only test
// code may give it a token to hand out (setTokenForTests), to follow the registration to the server.
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class InstanceID {
    private static volatile String testToken;

    private InstanceID() {
    }

    /** Test code only: the token getToken hands out; null (the default) makes it fail. */
    public static void setTokenForTests(String token) {
        testToken = token;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID();
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (testToken == null) throw new IOException("SERVICE_NOT_AVAILABLE");
        return testToken;
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        throw new IOException("SERVICE_NOT_AVAILABLE");
    }
}
