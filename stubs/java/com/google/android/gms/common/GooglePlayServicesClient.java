// Stand-in for GooglePlayServicesClient of the pre-split Google Play services (not served; the
// served play-services-base lacks it): the two callback interfaces its clients take.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {
    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
