/*
 * Base loader that watches connectivity broadcasts while started. It calls onNetworkReconnected
 * once each time the device comes back online after having been seen offline. The receiver is
 * registered on the first onStartLoading after creation or reset, then unregistered and dropped in
 * onReset, so a later start registers a fresh one. The disconnected flag is shared between
 * broadcasts and is not cleared by a reset.
 */
package com.mitefen.android.util.loader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import androidx.core.content.ContextCompat
import androidx.loader.content.Loader
import com.mitefen.android.network.utils.NetworkUtils

open abstract class NetworkLoader<V, T : Throwable, U : Catchable<V, T>>(context: Context) : Loader<U>(context) {

    private var networkConnectivityChangesReceiver: BroadcastReceiver? = null
    private var disconnected = false

    override fun onStartLoading() {
        super.onStartLoading()

        // The null check keeps repeated starts from registering duplicate receivers.
        if (networkConnectivityChangesReceiver == null) {
            networkConnectivityChangesReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Marks the loader disconnected while offline, and reloads only when the device is
                    // online and the loader had been marked
                    // disconnected. The flag is cleared first so each reconnect fires once.
                    if (!NetworkUtils.isOffline()) {
                        if (disconnected) {
                            disconnected = false
                            onNetworkReconnected()
                        }
                    } else {
                        disconnected = true
                    }
                }
            }

            ContextCompat.registerReceiver(context, networkConnectivityChangesReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_EXPORTED)
        }
    }

    override fun onReset() {
        super.onReset()

        if (networkConnectivityChangesReceiver != null) {
            context?.unregisterReceiver((networkConnectivityChangesReceiver))
            // Clearing the field lets the next onStartLoading register again.
            networkConnectivityChangesReceiver = null
        }
    }

    abstract fun onNetworkReconnected()
}
