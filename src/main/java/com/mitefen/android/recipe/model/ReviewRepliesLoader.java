/*
 * Loads the replies to one review, 100 per page, into a NetworkLoader and keeps the list current
 * from ReplyModel's broadcasts. loadData asks ReplyModel for a page. replyReceiver gathers the
 * resulting broadcast, checks that it answers the current request and appends it to replies. It
 * then delivers the whole list, the new items and a SparseIntArray of new positions. Replies
 * posted to the same review are appended as they arrive, and failures are delivered as LoaderError
 * values with a message built from the status code.
 */
package com.mitefen.android.recipe.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.Reply;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.util.loader.ChangeableCatchable;
import com.mitefen.android.util.loader.ChangeableCatchableException;
import com.mitefen.android.util.loader.ChangeableCatchableListValue;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.loader.NetworkLoader;
import com.mitefen.android.util.loader.Pageable;

import java.util.ArrayList;
import java.util.Locale;

public class ReviewRepliesLoader extends NetworkLoader<ArrayList<Reply>, LoaderError, ChangeableCatchable<ArrayList<Reply>, LoaderError>> implements Pageable {

    public final String reviewId;
    public ReplyModel replyModel;
    public PagingRequest replyRequest;

    /**
     * The delivered list. Null until the first page arrives.
     */
    public ArrayList<Reply> replies;
    /**
     * Replies of the current batch. Reset to an empty list after each successful delivery.
     */
    public ArrayList<Reply> reviewReplies = null;
    private boolean receiverRegistered;

    public ReviewRepliesLoader(Context context, String reviewId) {
        super(context);
        this.reviewId = reviewId;
    }

    @Override
    public void onNetworkReconnected() {
        // Reloads only when no replies have loaded yet; while stopped, onContentChanged just marks
        // the content changed for the next start.
        if(replies == null) onContentChanged();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
        loadData();
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // Returns the cached list at once on restart.
        if(replies != null) deliverResult(new ChangeableCatchableListValue<>(replies, null, null));
        IntentFilter filter = new IntentFilter(ReplyModel.NOTIFICATION_REPLY_ADDED);
        filter.addAction(ReplyModel.NOTIFICATION_REPLIES_RETRIEVED);
        if(!receiverRegistered) {
            ContextCompat.registerReceiver(getContext(), replyReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
        // takeContentChanged clears the flag, so a change seen while stopped triggers one load
        // here.
        if(replies == null || takeContentChanged()){
            loadData();
        }
    }

    public final void loadData() {
        if(replyModel == null) {
            replyModel = new ReplyModel(getContext(), MiteFenApplication.getINSTANCE().getRequestQueue());
        }
        if(replyRequest == null){
            // Kept so that the page advanced by loadMore carries into the next request.
            replyRequest = new PagingRequest(null, String.format(Locale.US, "recipe/review/%1$s/replies", reviewId));
            replyRequest.setResultsPerPage(100);
        }
        replyModel.getReplies(replyRequest);
    }


    public final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent) {
            int error = intent.getIntExtra("Error", -1);
            if(intent.getAction() == null) return;
            switch(intent.getAction()){
                case ReplyModel.NOTIFICATION_REPLIES_RETRIEVED:
                    ArrayList<Reply> retrieved = intent.getParcelableArrayListExtra(ReplyModel.BUNDLE_KEY_REPLY_LIST);
                    // Pages can arrive over several broadcasts and are gathered in reviewReplies
                    // until one flagged "LastCall"; a broadcast without the flag (an error, which
                    // carries no list) ends the batch too.
                    if(retrieved != null) {
                        if(reviewReplies == null){
                            reviewReplies = new ArrayList<>();
                        }
                        reviewReplies.addAll(intent.getParcelableArrayListExtra(ReplyModel.BUNDLE_KEY_REPLY_LIST));
                    }
                    // ReplyModel sends no "LastCall" extra, so the default of true closes the
                    // batch on every broadcast.
                    if(intent.getBooleanExtra("LastCall", true)) {
                        PagingRequest sentRequest = intent.getParcelableExtra(ReplyModel.BUNDLE_KEY_REQUEST);
                        // Only the answer to the current request is used. Others return without
                        // delivering or clearing reviewReplies.
                        if(replyRequest == null || sentRequest == null || !sentRequest.getTag().equals(replyRequest.getTag())) return;
                        boolean paged = replies != null;
                        if(error != -1) {
                            // The last argument is true when replies had already been loaded.
                            deliverResult(new ChangeableCatchableException<>(
                                    new LoaderError(
                                            VolleyUtils.getErrorMessage(getContext(), error, R.plurals.review_replies_resource, 2),
                                            new VolleyError(),
                                            paged)));
                            return;
                        }
                        if(replies == null){
                            replies = new ArrayList<>();
                        }
                        int additionStart = replies.size();
                        replies.addAll(reviewReplies);
                        SparseIntArray keys = null;
                        if(paged){
                            // A later page that brings no replies delivers nothing.
                            if(reviewReplies == null || reviewReplies.isEmpty()) return;
                            keys = new SparseIntArray();
                            // With 100 replies shown and 20 more arriving, positions 100 to 119
                            // are keyed with 1. A first page leaves keys null.
                            for(int i = additionStart; i < replies.size(); i++){
                                keys.put(i, 1);
                            }
                        }
                        deliverResult(new ChangeableCatchableListValue<>(replies, reviewReplies, keys));
                        // A fresh empty list starts the next batch.
                        reviewReplies = new ArrayList<>();
                    }
                    break;
                case ReplyModel.NOTIFICATION_REPLY_ADDED:
                    if(replies == null) return;
                    Reply reply = intent.getParcelableExtra(ReplyModel.BUNDLE_KEY_REPLY);
                    // Replies to other reviews are ignored. A broadcast with no reply passes this
                    // check, so its error can still be reported.
                    if(reply != null && !reply.reviewId.equals(reviewId)) return;
                    if(error != -1) {
                        deliverResult(new ChangeableCatchableException<>(new LoaderError(
                                VolleyUtils.getErrorMessage(getContext(), getContext().getString(R.string.reply_add_failed), R.plurals.review_replies_resource, 1, error),
                                new VolleyError(),
                                VolleyUtils.isConnectionError(error))));
                        return;
                    }
                    SparseIntArray keys = new SparseIntArray();
                    // The key is the position the reply takes once appended: with 5 replies it is
                    // 5.
                    keys.put(replies.size(), 1);
                    replies.add(reply);
                    ArrayList<Reply> changedReview = new ArrayList<>();
                    changedReview.add(reply);
                    deliverResult(new ChangeableCatchableListValue<>(replies, changedReview, keys));
                    break;
            }
        }
    };

    @Override
    public void onReset() {
        super.onReset();
        // The flag pairs with registration in onStartLoading, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        if(receiverRegistered) {
            getContext().unregisterReceiver(replyReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void loadMore() {
        // The next page is requested at once through loadData, whether or not the loader is
        // started.
        if(replyRequest != null) replyRequest.nextPage();
        loadData();
    }
}
