/*
 * Runs follow, unfollow and followed-list requests on a JobIntentService background thread and
 * reports each outcome as a broadcast whose action string equals the request action. The static
 * start methods build intents that carry a UserSnapshot extra and enqueue them under one job id,
 * and onHandleWork dispatches on the action. Follow first passes a remote feature-access check.
 * Follow and unfollow then block up to 30 seconds on a Volley RequestFuture, set the snapshot's
 * followed flag to match the result, and broadcast it back with a status flag and, on failure, a
 * status code. Static helpers set followed flags on other snapshot lists by matching user ids
 * against a followed list.
 */
package com.mitefen.android.social.follow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.mitefen.android.analytics.Analytics;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.authentication.controller.AccountCreationActivity;
import com.mitefen.android.authentication.controller.ProUpsellActivity;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.search.model.api.SearchFacade;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.social.personalization.Injection;
import com.mitefen.android.util.MiteFenAccountUtils;
import com.mitefen.android.util.logging.ServerLog;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every broadcast sent from here is built by getBaseSuccessIntent or getBaseFailureIntent, so all
 * of them carry ACTION_STATUS and are limited to this app's package.
 */
@SuppressLint("Registered")
public class SocialFollowJobIntentService extends JobIntentService {

    // Actions performed
    static final String RETRIEVE_LIST_OF_FOLLOWED_USERS = "RetrieveListOfFollowedUsers";
    /**
     * The action strings are also used as broadcast actions, and SocialModelFragment filters on
     * exactly these three.
     */
    static final String FOLLOW_USER = "FollowUser";
    static final String UNFOLLOW_USER = "UnfollowUser";

    // Extras in the returned intent
    static final String ACTION_STATUS = "ActionStatus";
    /**
     * An int code: an HTTP status from the failed request, 401 or 402 when the feature check needs
     * an account or Pro, or 2 when the follow request body cannot be built.
     */
    static final String ERROR = "SocialFollowError";
    /**
     * Set only on list-retrieval success; follow and unfollow success broadcasts put a null
     * payload here.
     */
    static final String PAYLOAD = "FollowedUsers";
    /**
     * Used both for the snapshot in the incoming work intent and for the snapshot echoed back in
     * follow and unfollow broadcasts.
     */
    static final String USER_OF_INTEREST = "User";

    @Override
    public void onCreate() {

        super.onCreate();
    }

    /**
     * JobIntentService expects every enqueue for one service class to use the same job id, so all
     * callers go through this method with id 2.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, SocialFollowJobIntentService.class, 2, work);
    }

    @Override
    public void onHandleWork(Intent intent) {
        String action = intent.getAction();
        // Intents without an action are dropped without sending any broadcast.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        final UserSnapshot user;
        switch (action) {
            case RETRIEVE_LIST_OF_FOLLOWED_USERS:
                // Asks for every page of the follows list rather than only the first page.
                PagingRequest listRequest = new PagingRequest(null, "/user/follows");
                listRequest.setRetrieveAllResults(true);
                SearchFacade.getInstance().performCookSearchSynchronously(listRequest, new SearchFacade.CookSearchRequestListener() {
                    @Override
                    public void onSearchCompleted(String query, ArrayList<UserSnapshot> results) {
                        // Each result is marked followed before broadcasting, so receivers can use
                        // the list directly as the set of followed users.
                        for (UserSnapshot user : results) {
                            user.setBeingFollowed(true);
                        }
                        // This broadcast carries no USER_OF_INTEREST; the receiver reads only
                        // PAYLOAD for the list action.
                        MiteFenApplication.getINSTANCE().sendBroadcast(getBaseSuccessIntent(action, results));
                    }

                    @Override
                    public void onSearchFailed(String query, int httpStatusCode) {
                        MiteFenApplication.getINSTANCE().sendBroadcast(getBaseFailureIntent(action, httpStatusCode));
                    }
                });
                break;

            case FOLLOW_USER:
                // The achievement is logged before authorization, so it is recorded even when
                // access is then refused.
                Analytics.logAchievement("Followed User");

                final UserSnapshot userForFollow = intent.getParcelableExtra(USER_OF_INTEREST);

                // When access is granted, the network follow runs. In both refusal cases the
                // incoming intent is reused to open an activity, and the follow is reported as
                // failed.
                Injection.provideRemoteConfigRepository().authorizeFeatureAccess(
                        "follow_user_requirement", new MiteFenAccountUtils.AuthorizationListener() {
                    @Override
                    public void onAuthorized(String featureParam) {
                        followUser(userForFollow);
                    }

                    @Override
                    public void onAccountRequired(String featureParam) {
                        // The incoming intent still carries the FOLLOW_USER action and the user
                        // extra when it is retargeted at the activity. FLAG_ACTIVITY_NEW_TASK is
                        // required because a service context starts it.
                        intent.setClass(SocialFollowJobIntentService.this, AccountCreationActivity.class);
                        intent.putExtra("StartSocialFollowService", true);
                        intent.putExtra("IncludeUpsellKey", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        // The flag is reset to false so receivers revert the follow the UI already
                        // showed. 401 marks that an account is required, and 402 in the Pro branch
                        // below marks that Pro is required.
                        userForFollow.setBeingFollowed(false);
                        broadcastUpdateFailureIntent(FOLLOW_USER, 401, userForFollow);
                    }

                    @Override
                    public void onProRequired(String featureParam) {
                        intent.setClass(SocialFollowJobIntentService.this, ProUpsellActivity.class);
                        intent.putExtra("StartSocialFollowService", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        userForFollow.setBeingFollowed(false);
                        broadcastUpdateFailureIntent(FOLLOW_USER, 402, userForFollow);
                    }
                });

                break;

            case UNFOLLOW_USER:
                // Unfollow skips the feature-access check and goes straight to the network call.
                user = intent.getParcelableExtra(USER_OF_INTEREST);
                unfollowUser(user);
                break;

            default:
                break;
        }
    }

    /**
     * Sends an authenticated POST whose body holds the id as a string. For example, user 42 gives
     * {"userId":"42"} and the queue tag "FollowUserRequest42". The method blocks the calling
     * thread, so it must not run on the main thread.
     */
    public final void followUser(final UserSnapshot user) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", Integer.toString(user.getUserId()));
        } catch (JSONException e) {
            ServerLog.inform("Activity", "JSONException thrown when trying to follow a user. Message = " + e.getMessage());

            // Failure code 2 is sent without a USER_OF_INTEREST extra, and no request is queued.
            MiteFenApplication.getINSTANCE().sendBroadcast(getBaseFailureIntent(FOLLOW_USER, 2));

            return;
        }

        // The response body is never read; only whether the future completes or throws decides the
        // outcome.
        final Class<Object> clazz = Object.class;
        RequestFuture<Object> future = RequestFuture.newFuture();
        RequestParameters.Builder rpb = new RequestParameters.Builder<>(Request.Method.POST, "/user/follows", clazz, future, future);
        rpb.setJson(jsonObject);
        GsonRequest request = new GsonRequest<>(rpb.buildMiteFenAuthenticated());

        MiteFenApplication.addToRequestQueue(request, "FollowUserRequest" + user.getUserId());

        try {
            // Waits up to 30 seconds on this worker thread. A timeout, an interruption or a Volley
            // error all land in the broad catch below and count as a failure.
            future.get(30L, TimeUnit.SECONDS);
            user.setBeingFollowed(true);
            broadcastUpdateSuccessIntent(FOLLOW_USER, null, user);
        } catch (Exception e) {
            user.setBeingFollowed(false);
            ServerLog.logNetworkError(request, e);
            // The status code comes from VolleyUtils.getStatusCode applied to the caught
            // exception.
            broadcastUpdateFailureIntent(FOLLOW_USER, VolleyUtils.getStatusCode(e), user);
        }
    }

    /**
     * Sends an authenticated DELETE to a path built with Locale.US so the id is formatted with
     * ASCII digits. For example, user 42 gives "/user/follows/42" and the tag
     * "UnfollowUserRequest42".
     */
    public final void unfollowUser(UserSnapshot user) {
        RequestFuture<Object> future = RequestFuture.newFuture();
        RequestParameters.Builder rpb = new RequestParameters.Builder<>(
                Request.Method.DELETE, String.format(Locale.US, "/user/follows/%d", user.getUserId()),
                Object.class, future, future);
        GsonRequest request = new GsonRequest<>(rpb.buildMiteFenAuthenticated());

        MiteFenApplication.addToRequestQueue(request, "UnfollowUserRequest" + user.getUserId());

        try {
            future.get(30L, TimeUnit.SECONDS);
            user.setBeingFollowed(false);
            broadcastUpdateSuccessIntent(UNFOLLOW_USER, null, user);
        } catch (Exception e) {
            // On failure the flag goes back to true, undoing the unfollow the UI already showed.
            user.setBeingFollowed(true);
            ServerLog.logNetworkError(request, e);
            broadcastUpdateFailureIntent(UNFOLLOW_USER, VolleyUtils.getStatusCode(e), user);
        }
    }

    /**
     * Same as the base failure intent, with the affected snapshot added so receivers know which
     * user to redraw.
     */
    public final void broadcastUpdateFailureIntent(String action, int httpStatusCode, UserSnapshot userSnapshot) {
        Intent intent = getBaseFailureIntent(action, httpStatusCode);
        intent.putExtra(USER_OF_INTEREST, userSnapshot);
        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
    }

    public final Intent getBaseFailureIntent(String action, int httpStatusCode) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app, matching the fragment's
        // not-exported registration.
        intent.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
        intent.putExtra(ACTION_STATUS, false);
        intent.putExtra(ERROR, httpStatusCode);
        return intent;
    }

    public final Intent getBaseSuccessIntent(String action, ArrayList<UserSnapshot> payload) {
        Intent intent = new Intent(action);
        intent.setPackage(MiteFenApplication.getINSTANCE().getPackageName());
        intent.putExtra(ACTION_STATUS, true);
        // The payload may be null; follow and unfollow success broadcasts pass null here.
        intent.putExtra(PAYLOAD, payload);
        return intent;
    }

    public final void broadcastUpdateSuccessIntent(String action, ArrayList<UserSnapshot> payload, UserSnapshot userSnapshot) {
        Intent intent = getBaseSuccessIntent(action, payload);
        intent.putExtra(USER_OF_INTEREST, userSnapshot);
        MiteFenApplication.getINSTANCE().sendBroadcast(intent);
    }

    /**
     * Sets each snapshot in usersNeedingUpdates from a linear id search in usersBeingFollowed. For
     * example, followed ids {3, 7} and needing {7, 9} give user 7 true and user 9 false. A null or
     * empty followed list marks everyone unfollowed.
     */
    public static void setFollowState(ArrayList<UserSnapshot> usersBeingFollowed, ArrayList<UserSnapshot> usersNeedingUpdates) {
        if (usersNeedingUpdates == null || usersNeedingUpdates.isEmpty()) {
            return;
        }

        for (UserSnapshot user : usersNeedingUpdates) {
            user.setBeingFollowed(isFollowingUser(usersBeingFollowed, user.getUserId()));
        }
    }

    public static boolean isFollowingUser(ArrayList<UserSnapshot> listOfUserSnapshots, int userId) {
        return findUserInFollowingList(listOfUserSnapshots, userId) != null;
    }

    /**
     * Returns the first snapshot with a matching id, so later duplicates are ignored. It returns
     * null for a null or empty list, or when no id matches.
     */
    public static UserSnapshot findUserInFollowingList(ArrayList<UserSnapshot> listOfUserSnapshots, int userId) {
        if (listOfUserSnapshots == null || listOfUserSnapshots.isEmpty()) {
            return null;
        }

        for (UserSnapshot userSnapshot : listOfUserSnapshots) {
            if (userSnapshot.getUserId() == userId) {
                return userSnapshot;
            }
        }

        return null;
    }

    /**
     * The start methods use the application instance as context, so they can be called without an
     * activity.
     */
    public static void startServiceToGetListOfFollowed() {
        Intent getListIntent = new Intent(MiteFenApplication.getINSTANCE(), SocialFollowJobIntentService.class);
        getListIntent.setAction(RETRIEVE_LIST_OF_FOLLOWED_USERS);
        SocialFollowJobIntentService.enqueueWork(MiteFenApplication.getINSTANCE(), getListIntent);
    }

    public static void startServiceToUnfollowUser(UserSnapshot user) {
        Intent unFollowIntent = new Intent(MiteFenApplication.getINSTANCE(), SocialFollowJobIntentService.class);
        unFollowIntent.setAction(UNFOLLOW_USER);
        unFollowIntent.putExtra(USER_OF_INTEREST, user);
        SocialFollowJobIntentService.enqueueWork(MiteFenApplication.getINSTANCE(), unFollowIntent);
    }

    public static void startServiceToFollowUser(UserSnapshot user) {
        Intent followIntent = new Intent(MiteFenApplication.getINSTANCE(), SocialFollowJobIntentService.class);
        followIntent.setAction(FOLLOW_USER);
        followIntent.putExtra(USER_OF_INTEREST, user);
        SocialFollowJobIntentService.enqueueWork(MiteFenApplication.getINSTANCE(), followIntent);
    }
}
