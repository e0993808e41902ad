package com.mitefen.android.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forces a remote config refresh when the app is updated.
 */
public class AppUpdateReceiver extends BroadcastReceiver {
    /**
     * Runs on every broadcast delivered here; the intent's contents are not read.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiteFenApplication.forceRemoteConfigRefresh();
    }
}
