/*
 * Loads one recipe review for a loader client, either by review id or, when that is empty, by
 * recipe id. Requests go through RecipeReviewModel, whose results come back as app-scoped
 * broadcasts. reviewReceiver is registered in onStartLoading and unregistered in onReset. It
 * filters those broadcasts to this review and keeps the latest one in review. It then delivers
 * each result as a CatchableValue or a CatchableException wrapping a LoaderError. The cached
 * review lets a restart redeliver without a request, and a network reconnect reloads only when
 * nothing has loaded.
 */
package com.mitefen.android.recipe.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.util.loader.Catchable;
import com.mitefen.android.util.loader.CatchableException;
import com.mitefen.android.util.loader.CatchableValue;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.loader.NetworkLoader;

/**
 * Loader that handles logic for when to reload data for a given review
 */
public class RecipeReviewDetailLoader extends NetworkLoader<RecipeReview, LoaderError, Catchable<RecipeReview, LoaderError>> {
    public final int recipeId;
    public final String reviewId;
    /**
     * Created lazily by the first loadData and reused for later requests.
     */
    public RecipeReviewModel reviewModel;

    /**
     * Null until a review arrives; onStartLoading and onNetworkReconnected use that null to decide
     * whether to reload.
     */
    public RecipeReview review;

    /**
     * onStartLoading can run many times before onReset, and this flag keeps the receiver
     * registered once.
     */
    private boolean receiverRegistered;

    public RecipeReviewDetailLoader(Context context, int recipeId, String reviewId) {
        super(context);
        this.recipeId = recipeId;
        this.reviewId = reviewId;
    }

    @Override
    public void onNetworkReconnected() {
        // A review already loaded is kept as is after reconnecting.
        if (review == null) onContentChanged();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
        // The request is issued here as well, since results reach this loader only through
        // reviewReceiver.
        loadData();
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // The cached review reaches the client at once, before any reload finishes.
        if (review != null) deliverResult(new CatchableValue<>(review));

        IntentFilter finishFilter = new IntentFilter("ReviewAdded");
        finishFilter.addAction("ReviewUpdated");
        finishFilter.addAction("ReviewRetrieved");
        if (!receiverRegistered) {
            // Not exported, so only broadcasts from inside the app arrive; the model also sets its
            // own package on each broadcast.
            ContextCompat.registerReceiver(getContext(), reviewReceiver, finishFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }

        // Load when nothing is cached or the content was marked changed; takeContentChanged also
        // clears that mark.
        if (review == null || takeContentChanged()) {
            loadData();
        }
    }

    public final void loadData() {
        if (reviewModel == null) reviewModel = new RecipeReviewModel(getContext(), MiteFenApplication.getINSTANCE().getRequestQueue());
        // A non-empty reviewId wins. For example, reviewId "" and recipeId 7 call getReview(7),
        // which requests "recipe/7/review".
        if (!TextUtils.isEmpty(reviewId)) reviewModel.getReview(reviewId);
        else reviewModel.getReview(recipeId);
    }


    /**
     * Example: with "a" cached, an update carrying id "b" returns false. With nothing cached and
     * reviewId "b", the same update returns true. A null review or empty id always returns false.
     */
    public final boolean isReviewWeCareAbout(RecipeReview review) {
        //There are two cases:
        // 1) This is review posted by the user and we already have it
        // 2) This is the first time requesting this review and we didn't already have a reviewId
        return review != null && !TextUtils.isEmpty(review.id) &&
                (this.review != null && review.id.equals(this.review.id) ||
                        this.review == null && review.id.equals(reviewId));
    }

    public final BroadcastReceiver reviewReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                // -1 means no Error extra was sent, which is success. Any other value is an HTTP
                // status code (1 with no connection, 408 on a timeout), or 500 for an empty
                // response.
                int error = intent.getIntExtra("Error", -1);
                switch (intent.getAction()) {
                    case "ReviewAdded":
                        // The added review is kept in review, so later updates to it are
                        // delivered and a later onStartLoading redelivers it.
                        if (intent.getIntExtra("RecipeId", -1) == recipeId) {
                            if (error != -1) {
                                // The second LoaderError argument is fixed at false for add
                                // failures, while retrieval failures pass
                                // VolleyUtils.isConnectionError.
                                deliverResult(new CatchableException<>(new LoaderError(VolleyUtils.getErrorMessage(context, context.getString(R.string.review_add_failed), R.plurals.review_resource, 1, error), false)));
                            } else {
                                RecipeReview review = intent.getParcelableExtra("Review");
                                // A success broadcast with no Review extra delivers nothing.
                                if (review != null) deliverResult(new CatchableValue<>(RecipeReviewDetailLoader.this.review = review));
                            }
                        }
                        break;
                    case "ReviewUpdated":
                        // Error broadcasts are not filtered by review; only successful updates
                        // pass through isReviewWeCareAbout.
                        if (error != -1) {
                            deliverResult(new CatchableException<>(new LoaderError(VolleyUtils.getErrorMessage(context, context.getString(R.string.review_update_failed), R.plurals.review_resource, 1, error), false)));
                        } else {
                            RecipeReview reviewUpdated = intent.getParcelableExtra("Review");
                            if (isReviewWeCareAbout(reviewUpdated)) {
                                review = reviewUpdated;
                                deliverResult(new CatchableValue<>(review));
                            }
                        }
                        break;
                    case "ReviewRetrieved":
                        String reviewId = intent.getStringExtra("ReviewId");
                        // A match is either by recipe id, from getReview(int), or by review id,
                        // from getReview(String). The string test needs a non-empty id, so a
                        // broadcast without ReviewId cannot match on that side.
                        if (intent.getIntExtra("RecipeId", -1) == recipeId || !TextUtils.isEmpty(reviewId) && reviewId.equals(RecipeReviewDetailLoader.this.reviewId)) {
                            if (error != -1) {
                                deliverResult(new CatchableException<>(new LoaderError(VolleyUtils.getErrorMessage(context, error, R.plurals.review_resource, 1, true), VolleyUtils.isConnectionError(error))));
                            } else {
                                RecipeReviewDetailLoader.this.review = intent.getParcelableExtra("Review");
                                deliverResult(new CatchableValue<>(RecipeReviewDetailLoader.this.review));
                            }
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onReset() {
        super.onReset();
        if (receiverRegistered) {
            // Unregistering here balances onStartLoading, and clearing the flag lets the next
            // start register again.
            getContext().unregisterReceiver(reviewReceiver);
            receiverRegistered = false;
        }
    }
}
