// Stand-in for Google+ PlusClient (play-services-plus is not served; the Google+ service is shut
// down): a sign-in service, plain: connect() never connects, it reports SERVICE_MISSING (no
// resolution) to the failure listener, so no account or person is ever given.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient {
    private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

    private PlusClient(GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        this.failedListener = failedListener;
    }

    public interface OnAccessRevokedListener {
        void onAccessRevoked(ConnectionResult status);
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
            }
        });
    }

    public void disconnect() {
    }

    public boolean isConnected() {
        return false;
    }

    public String getAccountName() {
        return null;
    }

    public Person getCurrentPerson() {
        return null;
    }

    /**
     * The listener is never called here, while the real client reports the revoked access to it.
     */
    public void revokeAccessAndDisconnect(OnAccessRevokedListener listener) {
    }

    public static class Builder {
        private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

        /**
         * The context and callbacks are dropped, so onConnected is never called here, unlike the
         * real client.
         */
        public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
            this.failedListener = failedListener;
        }

        public Builder setActions(String... actions) {
            return this;
        }

        public Builder setScopes(String... scopes) {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(failedListener);
        }
    }
}
