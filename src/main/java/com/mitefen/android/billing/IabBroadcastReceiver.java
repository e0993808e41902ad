/*
 * Relays any broadcast this receiver gets to one listener, passing on neither the context nor the
 * intent, so the listener learns only that some broadcast arrived.
 */
package com.mitefen.android.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Provides a means to propagate received broadcasts to a listener.
     */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener is allowed, and broadcasts are then dropped.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
