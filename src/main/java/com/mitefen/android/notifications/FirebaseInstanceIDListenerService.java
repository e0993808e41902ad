package com.mitefen.android.notifications;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated; starts the token registration service.
     */
    @Override
    public void onTokenRefresh() {
        // Registration work runs in TokenRegistrationService, not in this callback.
        startService(new Intent(this, TokenRegistrationService.class));
    }
}
