/*
 * Keeps the unseen-notification badge count, using -1 to mean "not fetched yet". Starting the
 * loader registers a receiver once, delivers any cached count at once, and fetches from the
 * backend when there is no count or the content has changed. Inbox broadcasts reset the count and
 * refetch it. The registration flag makes onStartLoading and onReset pair up safely over repeated
 * starts and resets.
 */
package com.mitefen.android.social.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.util.loader.Catchable;
import com.mitefen.android.util.loader.CatchableValue;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.loader.NetworkLoader;

/**
 * Loads the number of notifications the user has that the backend
 * marks as unseen. Returns a value greater than -1 to indicate a
 * number and -1 to indicate no data yet.
 */
public class InboxBadgeLoader extends NetworkLoader<Integer, LoaderError, Catchable<Integer, LoaderError>> {


    /**
     * -1 is the "no data" sentinel. Every check in this class treats any negative value as
     * unloaded and any value of 0 or more as real.
     */
    public int badgeCount = -1;


    public InboxBadgeLoader(Context context) {
        super(context);
    }


    /**
     * This guards against registering the receiver twice, since onStartLoading can run many times
     * between resets. Unregistering in onReset is likewise done only when it is set.
     */
    private boolean receiverRegistered;

    @Override
    public void onStartLoading() {
        super.onStartLoading();

        IntentFilter intentFilter = new IntentFilter("inboxUpdated");
        intentFilter.addAction("InboxNotificationCountChanged");
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(getContext(), inboxChangeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

        // A cached count is delivered before any reload, so the badge shows the last known value
        // while the refetch runs.
        if (badgeCount >= 0) {
            deliverResult(new CatchableValue<>(badgeCount));
        }
        if (takeContentChanged() || badgeCount < 0) {
            loadData();
        }
    }


    public final void loadData() {
        GsonRequest<Inbox> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.GET,
                "/social/inbox/unseen",
                Inbox.class,
                new Response.Listener<Inbox>() {
                    @Override
                    public void onResponse(Inbox response) {
                        // A null body keeps the previous count but still delivers it, which may be
                        // -1 if nothing was loaded before.
                        if (null != response) {
                            badgeCount = response.unseenCount;
                        }
                        deliverResult(new CatchableValue<>(badgeCount));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                })
                .buildMiteFenAuthenticated());
        MiteFenApplication.addToRequestQueue(request, "GetNotificationCountRequest");
    }


    @Override
    public void onReset() {
        super.onReset();
        if (receiverRegistered) {
            getContext().unregisterReceiver(inboxChangeReceiver);
            receiverRegistered = false;
        }
    }


    @Override
    public void forceLoad() {
        super.forceLoad();
        // super.forceLoad alone would not issue the request, so the fetch is started here
        // directly.
        loadData();
    }


    public final BroadcastReceiver inboxChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The count is reset to -1 first, so a restart before the new response arrives does
            // not redeliver the stale count.
            badgeCount = -1;
            onContentChanged();
            loadData();
        }
    };


    @Override
    public void onNetworkReconnected() {
        //only reload if we have already loaded data once
        if (badgeCount >= 0) {
            onContentChanged();
        }
    }
}
