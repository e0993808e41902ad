/*
 * Base class that gives a network-backed model an application Context and a Volley RequestQueue,
 * both fixed at construction.
 */
package com.mitefen.android.network.infrastructure;

import android.content.Context;

import com.android.volley.RequestQueue;

public abstract class NetworkModel {
    public final Context context;
    public final RequestQueue requestQueue;

    public NetworkModel(final Context applicationContext, final RequestQueue requestQueue) {
        this.context = applicationContext;
        this.requestQueue = requestQueue;
    }
}
