/*
 * Holds the unseen notification count parsed from the backend's "count" field and carries it
 * across a Parcel as a single int. Its static helper posts the id of the newest seen notification
 * to the backend. On success it broadcasts "InboxNotificationCountChanged", which InboxBadgeLoader
 * listens for so it can refetch the badge count.
 */
package com.mitefen.android.social.inbox;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Representation of the inbox, including
 * the number of unseen notifications.
 */
public class Inbox implements Parcelable {


    @Expose
    @SerializedName("count")
    public int unseenCount;


    /**
     * Sends a network request marking the notifications
     * up to the given one as seen
     *
     * @param upToId the id of the latest notification seen
     */
    public static void markNotificationsAsSeen(final String upToId) {
        // If building the JSON body fails, the method returns without sending any request, so
        // nothing is marked as seen and no broadcast is sent.
        final JSONObject body = new JSONObject();
        try {
            body.put("upToID", upToId);
        } catch (JSONException exception) {
            return;
        }

        GsonRequest<Object> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST,
                "/social/inbox/seen",
                Object.class,
                new Response.Listener<Object>() {
                    @Override
                    public void onResponse(Object response) {
                        //let application know to update notification count
                        Intent intent = new Intent("InboxNotificationCountChanged");
                        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.e(error, "Failed to post to seen endpoint");
                    }
                })
                .setJson(body)
                .buildMiteFenAuthenticated());
        // LOW priority lets this fire-and-forget update wait behind more visible requests in the
        // shared queue.
        request.setPriority(Request.Priority.LOW);

        MiteFenApplication.addToRequestQueue(request, "PostNotificationsSeenRequest");
    }


    public Inbox() {
        super();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only unseenCount is written, and the Parcel constructor must read it back in this same
        // order.
        dest.writeInt(this.unseenCount);
    }


    public Inbox(Parcel in) {
        this.unseenCount = in.readInt();
    }


    public static final Parcelable.Creator<Inbox> CREATOR = new Parcelable.Creator<Inbox>() {
        @Override
        public Inbox createFromParcel(Parcel source) {
            return new Inbox(source);
        }


        @Override
        public Inbox[] newArray(int size) {
            return new Inbox[size];
        }
    };
}
