/*
 * Posts replies to a review and fetches pages of replies over Volley, reporting each outcome as an
 * app-wide broadcast instead of a return value. reply and getReplies wrap the lower-level
 * postReply and getAll with listeners that turn success or failure into an intent. Failures and
 * null responses add an "Error" status extra, which the listening loaders read with a default of
 * -1 to mean success.
 */
package com.mitefen.android.recipe.model;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.infrastructure.NetworkModel;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.Reply;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

public class ReplyModel extends NetworkModel{

    /**
     * Action and extra keys shared with the loaders that register receivers for these broadcasts.
     */
    public static final String NOTIFICATION_REPLY_ADDED = "ReplyAdded";
    public static final String NOTIFICATION_REPLIES_RETRIEVED = "RepliesRetrieved";
    public static final String BUNDLE_KEY_REPLY = "Reply";
    public static final String BUNDLE_KEY_REPLY_LIST = "ReplyList";
    public static final String BUNDLE_KEY_REQUEST = "ReplyRequest";

    public ReplyModel(Context applicationContext, RequestQueue requestQueue) {
        super(applicationContext, requestQueue);
    }

    /**
     * The broadcast carries the reply as the server returned it, and receivers match it to a
     * review by its reviewId.
     */
    public void reply(final Reply reply){
        postReply(reply, new Response.Listener<Reply>() {
                    @Override
                    public void onResponse(Reply response) {
                        final Intent intent = new Intent(NOTIFICATION_REPLY_ADDED);
                        intent.putExtra(BUNDLE_KEY_REPLY, response);
                        // A null body counts as a failure with status 500. The null reply extra is
                        // still put.
                        if(response == null) {
                            intent.putExtra("Error", 500);
                        }
                        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final Intent intent = new Intent(NOTIFICATION_REPLY_ADDED);
                        // Failures carry VolleyUtils' status code (1 with no connection) as "Error"
                        // and no reply extra at all.
                        intent.putExtra("Error", VolleyUtils.getStatusCode(error));
                        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
                    }
                }
        );
    }

    /**
     * Each result broadcast echoes replyRequest back, so receivers can compare its tag with their
     * current request.
     */
    public void getReplies(final PagingRequest replyRequest) {
        getAll(replyRequest,
                new Response.Listener<ArrayList<Reply>>() {
                    @Override
                    public void onResponse(ArrayList<Reply> replies) {
                        final Intent intent = new Intent(NOTIFICATION_REPLIES_RETRIEVED);
                        intent.putExtra(BUNDLE_KEY_REQUEST, replyRequest);
                        // As in reply, a null list is reported as status 500.
                        if(replies == null) {
                            intent.putExtra("Error", 500);
                        }
                        // No "LastCall" extra is added, so a receiver that reads it with a default
                        // of true treats every broadcast as the end of a batch.
                        intent.putParcelableArrayListExtra(BUNDLE_KEY_REPLY_LIST, replies);
                        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final Intent intent = new Intent(NOTIFICATION_REPLIES_RETRIEVED);
                        intent.putExtra(BUNDLE_KEY_REQUEST, replyRequest);
                        intent.putExtra("Error", VolleyUtils.getStatusCode(error));
                        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
                    }
                }
        );
    }

    public final void postReply(Reply reply, Response.Listener<Reply> listener, Response.ErrorListener errorListener) {
        // Only fields marked with Gson's @Expose are sent, nulls are written out explicitly, and
        // DateTime values go through DateTimeSerializer.
        final Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeSerializer()).serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
        // The reply's reviewId picks the endpoint, so it must be set before posting.
        GsonRequest<Reply> request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.POST,
                String.format(Locale.US, "recipe/review/%1$s/replies", reply.reviewId), Reply.class, listener, errorListener, "Reply")
                                .setJson(gson.toJson(reply)).buildMiteFenAuthenticated());
        requestQueue.add(request);
    }

    public final void getAll(PagingRequest request, Response.Listener<ArrayList<Reply>> listener,
                        Response.ErrorListener errorListener) {
        // A TypeToken keeps the element type that ArrayList<Reply>.class would lose to erasure, so
        // Gson can build Reply objects.
        final Type type = new TypeToken<ArrayList<Reply>>(){}.getType();
        // The tag joins the request key, the page number and the request's own tag, so different
        // pages of one request get different tags.
        GsonRequest<ArrayList<Reply>> getRequest = new GsonRequest<>(
                        new RequestParameters.Builder<>(Request.Method.GET,
                                                        request.getUrl(),
                                                        type,
                                                        listener,
                                                        errorListener)
                                .addUrlParameters(request.getParameters())
                                .setTag(BUNDLE_KEY_REQUEST + request.getPageNumber() + request.getTag())
                                .buildMiteFenAuthenticated());
        requestQueue.add(getRequest);
    }

}
