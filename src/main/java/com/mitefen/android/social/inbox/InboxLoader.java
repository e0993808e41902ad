/*
 * Fetches the user's inbox a page at a time, filters out invalid entries, and delivers the full
 * list along with the changed entries and a payload that maps positions to change codes (1 =
 * insert, 3 = change). It also keeps a map of followed users keyed by user id, built from follow,
 * unfollow and followed-list broadcasts. Each social actor's "being followed" flag is kept in step
 * with that map. The shared state is the notification list (null until the first response), the
 * paging request, and the followed map plus its partial accumulator. An inbox broadcast clears the
 * list and paging so the next load starts again from the first page.
 */
package com.mitefen.android.social.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.network.request.GsonRequest;
import com.mitefen.android.network.request.RequestParameters;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.search.model.api.requests.PagingRequest;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.social.follow.SocialFollowJobIntentService;
import com.mitefen.android.util.loader.ChangeableCatchable;
import com.mitefen.android.util.loader.ChangeableCatchableException;
import com.mitefen.android.util.loader.ChangeableCatchableListValue;
import com.mitefen.android.util.loader.LoaderError;
import com.mitefen.android.util.loader.NetworkLoader;
import com.mitefen.android.util.loader.Pageable;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and provides a list of the user's inbox notifications.
 * Handles the updating of state of the followed users switch.
 */
public class InboxLoader extends NetworkLoader<ArrayList<InboxNotification>, LoaderError, ChangeableCatchable<ArrayList<InboxNotification>, LoaderError>>
        implements Response.Listener<ArrayList<InboxNotification>>, Response.ErrorListener, Pageable {


    /**
     * The TypeToken keeps the generic element type, so Gson, with the runtime adapter factory,
     * builds a list of concrete InboxNotification subclasses.
     */
    public final Type listType = new TypeToken<ArrayList<InboxNotification>>() {
    }.getType();
    /**
     * A null list means nothing has loaded yet. onStartLoading, onErrorResponse and
     * onNetworkReconnected each branch on that.
     */
    public ArrayList<InboxNotification> notifications;
    /**
     * A null request means the next loadData starts a new paging request at "social/inbox".
     * loadMore advances its page in place.
     */
    public PagingRequest inboxNotificationRequest;

    //hold the results of the getListOfFollowed service in series of asynchronous network calls
    public ArrayList<UserSnapshot> followedList;

    /**
     * Contains all the users that the current user is following
     * that are presently returned by loader
     */
    public SparseArray<UserSnapshot> followedUsers = null;


    public InboxLoader(Context context) {
        super(context);
    }


    /**
     * This guards both receivers together, so a repeated onStartLoading never registers them twice
     * and onReset unregisters them only once.
     */
    private boolean receiversRegistered;

    @Override
    public void onStartLoading() {
        super.onStartLoading();

        //make sure first result is delivered instantly if we have already have data
        if (notifications != null) {
            // The cached list is sent without a changed list or payload, so the consumer treats it
            // as a full refresh.
            deliverResult(new ChangeableCatchableListValue<>(notifications, null, null));
        }

        if (!receiversRegistered) {
        IntentFilter intentFilter = new IntentFilter("inboxUpdated");
        ContextCompat.registerReceiver(getContext(), inboxChangeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter everbodyIntentFilter = new IntentFilter("FollowUser");
         everbodyIntentFilter.addAction("UnfollowUser");
         everbodyIntentFilter.addAction("RetrieveListOfFollowedUsers");
         ContextCompat.registerReceiver(getContext(), socialBroadcastReceiver, everbodyIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiversRegistered = true;
        }
         // The followed list is requested on every start so the follow map can be rebuilt. The
         // receiver above collects the "RetrieveListOfFollowedUsers" broadcasts until one carries
         // LastCall.
         SocialFollowJobIntentService.startServiceToGetListOfFollowed();

        if (notifications == null || takeContentChanged()) {
            loadData();
        }
    }


    public final void loadData() {
        if (inboxNotificationRequest == null) {
            inboxNotificationRequest = new PagingRequest(null, "social/inbox");
        }

        // The same object handles both the response and the error. The adapter factory picks each
        // element's subclass from its MessageType.
        GsonRequest request = new GsonRequest<>(new RequestParameters.Builder<>(Request.Method.GET,
                inboxNotificationRequest.getUrl(),
                listType,
                this,
                this)
                .addUrlParameters(inboxNotificationRequest.getParameters())
                .setTypeAdapterFactory(InboxNotification.INBOX_NOTIFICATION_RUNTIME_TYPE_ADAPTER_FACTORY)
                .buildMiteFenAuthenticated());

        request.setPriority(Request.Priority.HIGH);
        MiteFenApplication.addToRequestQueue(request, "InboxRequest");
    }


    @Override
    public void onReset() {
        super.onReset();
        if (receiversRegistered) {
        getContext().unregisterReceiver(inboxChangeReceiver);
        getContext().unregisterReceiver(socialBroadcastReceiver);
            receiversRegistered = false;
        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // Connection errors are dropped silently. onNetworkReconnected then reloads if nothing was
        // ever loaded.
        if (VolleyUtils.isConnectionError(error)) {
            return;
        }
        // An error is surfaced only when there is nothing to show. A failed later page leaves the
        // loaded list in place without an error result.
        if (notifications == null) {
            String message = VolleyUtils.getErrorMessage(getContext(), VolleyUtils.getStatusCode(error), R.plurals.notifications_resource, 2);
            deliverResult(new ChangeableCatchableException<>(new LoaderError(message, false)));
        }
    }


    @Override
    public void onResponse(ArrayList<InboxNotification> response) {
        // This is computed before the list is created, so both a first response and a list that is
        // still empty count as initial and get a full delivery.
        boolean initializing = notifications == null || notifications.isEmpty();
        if (notifications == null) {
            notifications = new ArrayList<>();
        }

        //cache current size for diff
        int currentSize = notifications.size();
        if (response != null) {
            notifications.addAll(getValidTiles(response));
        }

        //initial response
        if (initializing) {
            deliverResult(new ChangeableCatchableListValue<>(notifications, response, null));
            return;
        }

        //nothing new to report for a loaded page
        if (response == null || response.isEmpty()) {
            return;
        }

        //load more observers
        SparseIntArray payload = new SparseIntArray();

        for (int i = currentSize; i < notifications.size(); i++) {
            payload.put(i, 1); //1 = insert
        }

        deliverResult(new ChangeableCatchableListValue<>(notifications, response, payload));
    }


    /**
     * Keeps only notifications whose isValid is true and sets each social actor's follow flag from
     * followedUsers. When the map is still null, every actor is marked not followed. The argument
     * must be non-null.
     */
    public final ArrayList<InboxNotification> getValidTiles(List<InboxNotification> newNotifications) {
        ArrayList<InboxNotification> result = new ArrayList<>();

        if (newNotifications.isEmpty()) return result;

        //loop through list and remove invalid objects
        for (InboxNotification notification : newNotifications) {

            //only keep valid objects
            if (notification.isValid()) {

                if (notification instanceof SocialInboxNotification) {
                    //cross check with list to determine if followed
                    UserSnapshot user = ((SocialInboxNotification) notification).actor;

                    boolean followed = (followedUsers != null && followedUsers.get(user.getUserId()) != null);
                    user.setBeingFollowed(followed);
                }
                result.add(notification);
            }
        }

        return result;
    }


    //BroadcastReceiver to let LoaderManager know to update content.
    public final BroadcastReceiver inboxChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing both means the next load is treated as initial and fetches the first page
            // again, not the next one.
            notifications = null;
            inboxNotificationRequest = null;
            onContentChanged();
        }
    };

    public final BroadcastReceiver socialBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Quickly get rid of a failed attempt to do one of these two actions.
            boolean actionSuccessful = intent.getBooleanExtra("ActionStatus", true);
            int errorCode = intent.getIntExtra("SocialFollowError", 0);
            boolean lastCall = false;

            if((actionSuccessful == false) && (1 == errorCode)) {
                //The user tried to follow/unfollow but for some reason it didn't happen.
                return;
            }

            final UserSnapshot triggeringUser = intent.getParcelableExtra("User");

            if(followedUsers == null) {
                followedUsers = new SparseArray<>();
            }

            if(intent.getAction() == null) {
                return;
            }

            switch(intent.getAction()) {
                case "FollowUser":
                    // A follow that is already recorded returns before updateFollowState, so
                    // nothing is delivered.
                    if(followedUsers.get(triggeringUser.getUserId()) != null) {
                        //Already followed, nothing to update
                        return;
                    }
                    followedUsers.put(triggeringUser.getUserId(), triggeringUser);
                    break;
                case "UnfollowUser":
                    // An unfollow still falls through to updateFollowState, which delivers a
                    // change for any affected actors.
                    if(followedUsers.get(triggeringUser.getUserId()) != null) {
                        followedUsers.remove(triggeringUser.getUserId());
                    }
                    break;
                default:
                   // The only other registered action is "RetrieveListOfFollowedUsers". Its pages
                   // build up in followedList, and the map is replaced only when LastCall arrives.
                   ArrayList<UserSnapshot> receivedFollowedUsers = intent.getParcelableArrayListExtra("FollowedUsers");
                   if(receivedFollowedUsers != null) {
                       if(followedList == null) {
                           followedList = new ArrayList<>();
                       }
                       followedList.addAll(receivedFollowedUsers);
                   }
                   lastCall = intent.getBooleanExtra("LastCall", false);
                   if(lastCall) {
                       //This is the last call so we can assume our global list will be spot on. Unless the user unfollows someone
                       followedUsers.clear();
                       if(followedList != null) {
                           for(UserSnapshot user : followedList) {
                               followedUsers.put(user.getUserId(), user);
                           }
                       }
                       followedList = null;
                   }
                   break;
            }
            // This also runs for non-final pages, so the flags follow whatever the map holds at
            // that moment.
            updateFollowState();
        }
    };


    @Override
    public void onNetworkReconnected() {
        // A reconnect reloads only when no list was ever loaded. A loaded list is left as it is.
        if (notifications == null) {
            onContentChanged();
        }
    }


    @Override
    public void forceLoad() {
        super.forceLoad();
        // super.forceLoad does not issue the request here, so loadData is called directly.
        loadData();
    }


    @Override
    public void loadMore() {
        // The page is advanced first, and onContentChanged then triggers a load (a forceLoad if
        // the loader is started, or a flag that onStartLoading picks up). A null request means the
        // first page is fetched.
        if (inboxNotificationRequest != null) {
            inboxNotificationRequest.nextPage();
        }
        onContentChanged();
    }


    /**
     * Updates the follow state of the notification actors and
     * delivers the changed notifications.
     */
    public final void updateFollowState() {

        // Nothing is delivered until both the list and the follow map exist.
        if ((notifications != null) && (followedUsers != null)) {

            //find all users followed in notifications list (if there are any) while also
            //updating their status as followed
            ArrayList<InboxNotification> filteredList = new ArrayList<>();
            SparseIntArray payload = new SparseIntArray();
            InboxNotification notification;

            for (int i = 0; i < notifications.size(); i++) {
                notification = notifications.get(i);

                if (notification instanceof SocialInboxNotification) {
                    UserSnapshot user = ((SocialInboxNotification) notification).actor;

                    boolean followed = (followedUsers.get(user.getUserId()) != null);

                    //only need to add to list if follow status has changed
                    if (followed != user.isBeingFollowed()) {
                        user.setBeingFollowed(followed);

                        payload.put(i, 3);  //3 = change
                        filteredList.add(notification);
                    }
                }
            }

            // This delivers even when no flag changed, with an empty changed list and payload.
            deliverResult(new ChangeableCatchableListValue<>(notifications, filteredList, payload));


        }
    }
}
