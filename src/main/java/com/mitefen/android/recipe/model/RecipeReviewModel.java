package com.mitefen.android.recipe.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.help.ReviewPromptManager;
import com.mitefen.android.network.gson.DateTimeSerializer;
import com.mitefen.android.network.infrastructure.NetworkModel;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.recipe.model.api.RecipeReview;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

import timber.log.Timber;

/**
 * Wraps the review REST calls. The high-level methods report results only through broadcasts
 * limited to this app's package: ReviewAdded, ReviewUpdated, ReviewRetrieved and ReviewsRetrieved.
 * Receivers tell success from failure by whether the Error extra is present.
 */
public class RecipeReviewModel extends NetworkModel {

    public RecipeReviewModel(Context applicationContext, RequestQueue requestQueue) {
        super(applicationContext, requestQueue);
    }

    /**
     *  Updates review based on id
     */
    public final void updateReview(final RecipeReview review) {
        // Without an id there is no URL to PUT to, so nothing is sent and no ReviewUpdated
        // broadcast ever goes out.
        if (TextUtils.isEmpty(review.id)) return;

        update(review,
                new Response.Listener<RecipeReview>() {

                    @Override
                    public void onResponse(RecipeReview response) {
                        Intent broadcast = new Intent("ReviewUpdated");
                        broadcast.putExtra("Review", review);
                        // A success with no body is reported as status 500, so receivers testing
                        // Error != -1 treat it as a failure.
                        if (response == null) broadcast.putExtra("Error", 500);
                        broadcast.putExtra("Review", response);

                        // Limiting the broadcast to this package keeps it inside the app and lets
                        // non-exported receivers get it.
                        broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                        MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                        // This is also logged in the error listener, so it counts attempts rather
                        // than only successful updates.
                        Analytics.logAchievement("Rated Recipe");
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Timber.e("Failed to update rating : error = " + error.getMessage());

                        Intent broadcast = new Intent("ReviewUpdated");
                        broadcast.putExtra("Review", review);
                        // VolleyUtils' status code (the HTTP status, 1 with no connection, 408 on a
                        // timeout) becomes the Error extra that receivers compare against -1.
                        broadcast.putExtra("Error", VolleyUtils.getStatusCode(error));
                        broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                        MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                        Analytics.logAchievement("Rated Recipe");
                    }
                }, "UpdateReviewRequest");

    }

    /**
     *  Posts review for the given recipe, or updates it if it already has an id
     */
    public void reviewRecipe(final RecipeReview review, final int recipeId) {
        // A review that already has an id takes the update path. It then broadcasts ReviewUpdated,
        // not ReviewAdded, so receivers listening only for ReviewAdded on this recipe will not
        // hear about it.
        if (!TextUtils.isEmpty(review.id)) {
            updateReview(review);
        }
        else {
            post(recipeId, review,
                    new Response.Listener<RecipeReview>() {

                        @Override
                        public void onResponse(RecipeReview response) {
                            Intent broadcast = new Intent("ReviewAdded");
                            broadcast.putExtra("Review", review);
                            broadcast.putExtra("RecipeId", recipeId);
                            // Only a successful post rated 4 or 5 counts as a positive experience;
                            // updates never call the prompt manager.
                            if (response == null) broadcast.putExtra("Error", 500);
                            else if (response.starRating >= 4)
                                ReviewPromptManager.getInstance().userHadPositiveExperience();
                            broadcast.putExtra("Review", response);

                            broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                            MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                            // Posting logs the achievement on success only; its error listener
                            // does not.
                            Analytics.logAchievement("Rated Recipe");
                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            Intent broadcast = new Intent("ReviewAdded");
                            broadcast.putExtra("Review", review);
                            broadcast.putExtra("RecipeId", recipeId);
                            broadcast.putExtra("Error", VolleyUtils.getStatusCode(error));
                            broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                            MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                            Timber.e("Failed to add rating : error = " + error.getMessage());
                        }
                    }, "PostReviewRequest");
        }
    }

    /**
     * Retrieves review for given recipe
     * @param recipeId : recipe id that the reviews was posted for
     */
    public void getReview(final int recipeId) {
        get(recipeId,
                new Response.Listener<RecipeReview>() {

                    @Override
                    public void onResponse(RecipeReview response) {
                        Intent broadcast = new Intent("ReviewRetrieved");
                        // RecipeId is echoed so receivers can match the reply to the recipe they
                        // asked about.
                        broadcast.putExtra("RecipeId", recipeId);
                        if (response == null) broadcast.putExtra("Error", 500);
                        broadcast.putExtra("Review", response);

                        broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                        MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Intent broadcast = new Intent("ReviewRetrieved");
                        broadcast.putExtra("RecipeId", recipeId);
                        broadcast.putExtra("Error", VolleyUtils.getStatusCode(error));
                        broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                        MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                    }
                });
    }

    /**
     * Retrieves review given the reviews id
     * @param reviewId : review id to get the review for
     */
    public void getReview(final String reviewId) {
        get(reviewId,
                new Response.Listener<RecipeReview>() {

                    @Override
                    public void onResponse(RecipeReview response) {
                        Intent broadcast = new Intent("ReviewRetrieved");
                        // Both branches send ReviewId so receivers started by review id can match
                        // the reply. No RecipeId is added, so recipe-id matching sees -1.
                        if (response == null) {
                            broadcast.putExtra("Error", 500);
                            broadcast.putExtra("ReviewId", reviewId);
                            broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                            MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                        }
                        else {
                            broadcast.putExtra("Review", response);
                            broadcast.putExtra("ReviewId", reviewId);

                            broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                            MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Intent broadcast = new Intent("ReviewRetrieved");
                        broadcast.putExtra("Error", VolleyUtils.getStatusCode(error));
                        broadcast.putExtra("ReviewId", reviewId);
                        broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                        MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                    }
                });
    }

    /**
     *  Retrieves a page of reviews for the given paging request and broadcasts the result
     */
    public void getReviews(final PagingRequest reviewPagingRequest) {
        getAll(reviewPagingRequest,
                new Response.Listener<ArrayList<RecipeReview>>() {

                    @Override
                    public void onResponse(ArrayList<RecipeReview> response) {

                        Intent broadcast = new Intent("ReviewsRetrieved");
                        // The paging request is echoed so receivers can tell which page and list a
                        // reply belongs to.
                        broadcast.putExtra("ReviewRequest", reviewPagingRequest);
                        if (response == null) broadcast.putExtra("Error", 500);
                        broadcast.putParcelableArrayListExtra("ReviewList", response);

                        broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                        MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Intent broadcast = new Intent("ReviewsRetrieved");
                        broadcast.putExtra("ReviewRequest", reviewPagingRequest);
                        broadcast.putExtra("Error", VolleyUtils.getStatusCode(error));
                        broadcast.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
                        MiteFenApplication.getINSTANCE().sendBroadcast(broadcast);

                    }
                });
    }

    /**
     * Retrieves a list of reviews given a particular paging request
     * @param pagingRequest : The type of paging that is requested
     * @param successListener : listener to respond to successful retrieval
     * @param errorListener : listener to respond to a failed retrieval
     */
    public final void getAll(final PagingRequest pagingRequest, Response.Listener<ArrayList<RecipeReview>> successListener, Response.ErrorListener errorListener) {
        // A TypeToken keeps the generic element type, which a plain class literal loses to
        // erasure, so Gson can build RecipeReview items.
        Type type = new TypeToken<ArrayList<RecipeReview>>(){}.getType();
        GsonRequest<ArrayList<RecipeReview>> gsonRequest = new GsonRequest<>(new RequestParameters.Builder<ArrayList<RecipeReview>>(Request.Method.GET, pagingRequest.getUrl(), type, successListener, errorListener)
                .addUrlParameters(pagingRequest.getParameters())
                .setTag("GetReviewsRequest" + pagingRequest.getPageNumber()+ pagingRequest.getTag())
                .buildMiteFenAuthenticated());
        requestQueue.add(gsonRequest);
    }

    /**
     * Retrieves review for given recipe
     * @param recipeId : recipe id that the reviews was posted for
     * @param successListener : listener to respond to successful retrieval
     * @param errorListener : listener to respond to a failed retrieval
     */
    public final void get(int recipeId, Response.Listener<RecipeReview> successListener, Response.ErrorListener errorListener) {
        // Locale.US keeps %d as ASCII digits. Recipe 123 gives the path "recipe/123/review" and
        // the tag "GetReview123".
        GsonRequest<RecipeReview> gsonRequest = new GsonRequest<>(new RequestParameters.Builder<RecipeReview>(Request.Method.GET, String.format(Locale.US, "recipe/%d/review", recipeId), RecipeReview.class, successListener, errorListener, "GetReview" + recipeId).buildMiteFenAuthenticated());
        requestQueue.add(gsonRequest);
    }

    /**
     * Retrieves review given the reviews id
     * @param reviewId : review id to get the review for
     * @param successListener : listener to respond to successful retrieval
     * @param errorListener : listener to respond to a failed retrieval
     */
    public final void get(String reviewId, Response.Listener<RecipeReview> successListener, Response.ErrorListener errorListener) {
        // The id is inserted as given, so id "abc" gives "recipe/review/abc". The tag shares the
        // "GetReview" prefix with the recipe-id version.
        GsonRequest<RecipeReview> gsonRequest = new GsonRequest<>(new RequestParameters.Builder<RecipeReview>(Request.Method.GET, String.format(Locale.US, "recipe/review/%1$s", reviewId), RecipeReview.class, successListener, errorListener, "GetReview" + reviewId).buildMiteFenAuthenticated());
        requestQueue.add(gsonRequest);
    }

    /**
     * Posts review for given recipe id
     * @param recipeId : recipe id that the reviews was posted for
     * @param recipeReview : The review submitted for a particular recipe
     * @param successListener : listener to respond to successful update
     * @param errorListener : listener to respond to a failed update
     * @param requestId : Id that can be used to cancel this request
     */
    public final void post(int recipeId, RecipeReview recipeReview, Response.Listener<RecipeReview> successListener, Response.ErrorListener errorListener, String requestId) {
        // Only @Expose fields are sent, nulls are written out explicitly rather than dropped, and
        // DateTime values go through DateTimeSerializer.
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeSerializer()).serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
        GsonRequest<RecipeReview> gsonRequest = new GsonRequest<>(new RequestParameters.Builder<RecipeReview>(Request.Method.POST, String.format(Locale.US, "recipe/%d/review", recipeId), RecipeReview.class, successListener, errorListener, requestId).setJson(gson.toJson(recipeReview)).buildMiteFenAuthenticated());
        requestQueue.add(gsonRequest);
    }

    /**
     * Updates existing review
     * @param recipeReview : review to update
     * @param successListener : listener to respond to successful update
     * @param errorListener : listener to respond to a failed update
     * @param requestId : Id that can be used to cancel this request
     */
    public final void update(RecipeReview recipeReview, Response.Listener<RecipeReview> successListener, Response.ErrorListener errorListener, String requestId) {
        Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeSerializer()).serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
        // The PUT targets the review's own id and uses the same Gson settings as post, so both
        // send the same JSON shape.
        GsonRequest<RecipeReview> gsonRequest = new GsonRequest<>(new RequestParameters.Builder<RecipeReview>(Request.Method.PUT, String.format(Locale.US, "recipe/review/%1$s", recipeReview.id), RecipeReview.class, successListener, errorListener, requestId).setJson(gson.toJson(recipeReview)).buildMiteFenAuthenticated());
        requestQueue.add(gsonRequest);
    }

}
