/*
 * Loads the reviews of one recipe, 40 per page, into a NetworkLoader and keeps the delivered list
 * current by listening for broadcasts. loadData only starts a request through RecipeReviewModel.
 * The results come back as "ReviewsRetrieved" broadcasts, which updateReceiver gathers, filters
 * and appends to reviews before delivering. Each delivery carries the whole list, the changed
 * items and a SparseIntArray of affected positions, or null when the whole list is new. Review
 * edits, new reviews and new replies arrive as further broadcasts and update or reset the same
 * shared state.
 */
package com.mitefen.android.recipe.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecipeReview;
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

public class RecipeReviewsLoader extends NetworkLoader<ArrayList<RecipeReview>, LoaderError, ChangeableCatchable<ArrayList<RecipeReview>, LoaderError>> implements Pageable {

    public final int recipeId;
    public RecipeReviewModel model;
    public PagingRequest reviewPagingRequest;
    /**
     * The list delivered to the client, kept between deliveries. Null means nothing has loaded
     * yet, and several methods test that to decide whether to load or to ignore an event.
     */
    public ArrayList<RecipeReview>  reviews;
    /**
     * Results of the current batch, gathered across broadcasts. Null between batches.
     */
    public ArrayList<RecipeReview> changedReviews;
    private boolean receiversRegistered;

    public RecipeReviewsLoader(Context context, int recipeId) {
        super(context);
        this.recipeId = recipeId;
    }

    @Override
    public void onNetworkReconnected() {
        // Reloads only if nothing has loaded yet. onContentChanged loads at once while the loader
        // is started; otherwise it marks the content changed so the next onStartLoading loads it.
        if(reviews == null) onContentChanged();
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
        // The request's result arrives later by broadcast, not from this call.
        loadData();
    }

    @Override
    public void onStartLoading() {
        super.onStartLoading();
        // Hands back the cached list at once, so a restarted client gets it without waiting on the
        // network.
        if(reviews != null) deliverResult(new ChangeableCatchableListValue<>(reviews, null, null));
        IntentFilter filter = new IntentFilter("ReviewsRetrieved");
        filter.addAction("ReviewUpdated");
        filter.addAction("ReviewAdded");
        // Receivers are registered on the first start and unregistered in onReset;
        // RECEIVER_NOT_EXPORTED keeps them to broadcasts from this app.
        if(!receiversRegistered) {
            ContextCompat.registerReceiver(getContext(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            IntentFilter replyFilter = new IntentFilter(ReplyModel.NOTIFICATION_REPLY_ADDED);
            ContextCompat.registerReceiver(getContext(), replyReceiver, replyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiversRegistered = true;
        }
        // takeContentChanged also clears the flag, so a change seen while stopped causes a single
        // reload here.
        if(reviews == null || takeContentChanged()){
            loadData();
        }
    }

    public final void loadData() {
        if(model == null) {
            model = new RecipeReviewModel(getContext(), MiteFenApplication.getINSTANCE().getRequestQueue());
        }
        // The request object is kept so that the page advanced by loadMore carries into the next
        // load. The ReviewAdded branch clears it to start over.
        if(reviewPagingRequest == null){
            reviewPagingRequest = new PagingRequest(null, String.format(Locale.US, "recipe/%d/reviews", recipeId));
            reviewPagingRequest.setResultsPerPage(40);
        }
        model.getReviews(reviewPagingRequest);
    }

    /**
     * Puts a newly posted reply onto its review: it becomes the featured reply, replyCount goes up
     * by one, and the review's position is delivered keyed with 3, the code this class uses for
     * items changed in place. Nothing is delivered when no list is loaded, when the intent has no
     * reply or when no review matches.
     */
    public final BroadcastReceiver replyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Reply reply = intent.getParcelableExtra(ReplyModel.BUNDLE_KEY_REPLY);
            if (reviews == null || reply == null) return;
            int i;
            for(i=0; i < reviews.size(); i++){
                RecipeReview review = reviews.get(i);
                if(!review.id.equals(reply.reviewId)) continue;
                int error = intent.getIntExtra("Error", -1);
                if(error != -1) {
                    deliverResult(new ChangeableCatchableException<>(new LoaderError(new VolleyError(), VolleyUtils.isConnectionError(error))));
                    return;
                }
                SparseIntArray keys = new SparseIntArray();
                keys.put(i, 3);
                review.featuredReply = reply;
                review.replyCount++;
                ArrayList<RecipeReview> updated = new ArrayList<>();
                updated.add(review);
                deliverResult(new ChangeableCatchableListValue<>(reviews, updated, keys));
                return;
            }
        }
    };

    public final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            int error = intent.getIntExtra("Error", -1);
            switch(intent.getAction()){
                case "ReviewsRetrieved":
                    PagingRequest sentRequest = intent.getParcelableExtra("ReviewRequest");
                    // Broadcasts for any request other than the current one are dropped before
                    // their results are gathered, so a stale page cannot mix into the list.
                    if(sentRequest != null && (reviewPagingRequest == null || !sentRequest.getTag().equals(reviewPagingRequest.getTag()))) return;
                    // Results can arrive over several broadcasts and are gathered in
                    // changedReviews until one flagged "LastCall"; a broadcast without the flag
                    // (an error, which carries no list) ends the batch too.
                    ArrayList<RecipeReview> retrieved = intent.getParcelableArrayListExtra("ReviewList");
                    if(retrieved != null) {
                        if(changedReviews == null){
                            changedReviews = new ArrayList<>();
                        }
                        changedReviews.addAll(intent.getParcelableArrayListExtra("ReviewList"));
                    }
                    if(intent.getBooleanExtra("LastCall", true)) {
                        // The final broadcast must also name the current request; one without a
                        // request extra stops here.
                        if(reviewPagingRequest == null || sentRequest == null || !sentRequest.getTag().equals(reviewPagingRequest.getTag())) return;
                        if(error != -1) {
                            // The second argument is true when a list has already been loaded.
                            deliverResult(new ChangeableCatchableException<>(new LoaderError(new VolleyError(), reviews != null)));
                            return;
                        }
                        // paged is true when this batch is a further page added to an existing
                        // list.
                        boolean paged = reviews != null;
                        if(reviews == null){
                            reviews = new ArrayList<>();
                        }
                        if(changedReviews == null) {
                            deliverResult(new ChangeableCatchableListValue<>(reviews, null, null));
                            return;
                        }
                        int start = reviews.size();
                        // Reviews without a comment are not shown
                        for (RecipeReview review : changedReviews) {
                            if(TextUtils.isEmpty(review.comment)) continue;
                            reviews.add(review);
                        }
                        SparseIntArray keys = null;
                        if(paged){
                            // A later page that brings nothing delivers nothing.
                            if(changedReviews.isEmpty()) return;
                            keys = new SparseIntArray();
                            // Each appended position is keyed with 1. With 40 reviews shown and 3
                            // commented reviews added, keys hold 40, 41 and 42. A first page
                            // leaves keys null, so the whole list counts as new.
                            for(int i = start; i < reviews.size(); i++){
                                keys.put(i, 1);
                            }
                        }
                        // The change list passed on is the raw batch, including any comment-less
                        // reviews that were left out of reviews.
                        deliverResult(new ChangeableCatchableListValue<>(reviews, changedReviews, keys));
                        changedReviews = null;
                    }
                    break;
                case "ReviewUpdated":
                    // Failed updates are ignored, and the list keeps its old entries.
                    if(error != -1) return;
                    RecipeReview updatedReview = intent.getParcelableExtra("Review");
                    if(reviews == null) return;
                    ArrayList<RecipeReview> changedReviews = new ArrayList<>();
                    SparseIntArray keys = new SparseIntArray();
                    for(int i = 0; i < reviews.size(); i++){
                        RecipeReview review = reviews.get(i);
                        // Every entry with the matching id is replaced and keyed with 3. When none
                        // match, nothing is delivered.
                        if(review.id.equals(updatedReview.id)) {
                            reviews.set(i, updatedReview);
                            keys.put(i, 3);
                            changedReviews.add(updatedReview);
                        }
                    }
                    if(keys.size() <= 0) return;
                    deliverResult(new ChangeableCatchableListValue<>(reviews, changedReviews, keys));
                    break;
                case "ReviewAdded":
                    int id = intent.getIntExtra("RecipeId", -1);
                    // Only additions to this recipe count, and failed ones are ignored.
                    if(id != recipeId) return;
                    if(error != -1) {
                        return;
                    }
                    // Dropping both the list and the request makes the next load start a fresh
                    // request and rebuild the list, instead of appending a page.
                    reviews = null;
                    reviewPagingRequest = null;
                    onContentChanged();
                    break;
            }
        }
    };

    @Override
    public void onReset() {
        super.onReset();
        // The flag pairs with registration in onStartLoading. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        if(receiversRegistered) {
            getContext().unregisterReceiver(updateReceiver);
            getContext().unregisterReceiver(replyReceiver);
            receiversRegistered = false;
        }
    }

    @Override
    public void loadMore() {
        // onContentChanged loads the advanced page now if the loader is started, otherwise on the
        // next start.
        if(reviewPagingRequest != null) reviewPagingRequest.nextPage();
        onContentChanged();
    }
}
