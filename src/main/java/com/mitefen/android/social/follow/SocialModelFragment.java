/*
 * A base fragment that keeps a followed-users list and per-user follow state in step with
 * SocialFollowJobIntentService. On fresh creation it requests the followed list. While resumed it
 * listens for the service's three broadcasts and hands changed users to the subclass through
 * updateFollowStateForUser. Failure messages go to the host activity through SocialModelListener.
 * If no listener is attached, the message is held in error until the view state is restored.
 */
package com.mitefen.android.social.follow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.base.BaseFragment;
import com.mitefen.android.network.utils.VolleyUtils;
import com.mitefen.android.social.UserSnapshot;

import java.util.ArrayList;

import timber.log.Timber;

public abstract class SocialModelFragment extends BaseFragment {

    /**
     * Stays null until the first successful list broadcast; later list broadcasts add to it.
     */
    public ArrayList<UserSnapshot> followedUsers;
    /**
     * Holds a failure message that has not yet been delivered because no listener was attached.
     */
    public String error;
    /**
     * Keyed by user id. onFollowStateChanged creates the Handler once and clears its queued
     * callbacks on each later toggle.
     */
    public final SparseArray<Handler> followHandlers = new SparseArray<>();

    public SocialModelFragment() {

    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface only causes a log line. Failure
            // messages then stay stored in error.
            listener = (SocialModelListener) activity;
        } catch (ClassCastException e) {
            Timber.i("It is recommended that %s implement SocialModelListener", activity.toString());
        }
    }

    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Delivers a message stored while no listener was attached, then clears it so it is not
        // shown twice.
        if (error != null) {
            if (listener != null) {
                listener.onFollowActionFailed(error);
            }

            error = null;
        }
    }

    public void onFollowListChanged() {
        if (followedUsers == null) {
            return;
        }

        for (UserSnapshot act : followedUsers) {
            updateFollowStateForUser(act);
        }
    }

    public abstract void updateFollowStateForUser(UserSnapshot updateUserWithFollowState);

    /**
     * The caller has already set the wanted isBeingFollowed value. This method starts the matching
     * service job and redraws right away, before the network result arrives. The reply broadcast
     * later redraws again with the confirmed or reverted flag.
     */
    public void onFollowStateChanged(final UserSnapshot userSnapshot) {
        if (userSnapshot == null) {
            return;
        }

        Handler handler = followHandlers.get(userSnapshot.getUserId());
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        } else {
            handler = new Handler();
            followHandlers.put(userSnapshot.getUserId(), handler);
        }

        if (userSnapshot.isBeingFollowed()) {
            SocialFollowJobIntentService.startServiceToFollowUser(userSnapshot);
        } else {
            SocialFollowJobIntentService.startServiceToUnfollowUser(userSnapshot);
        }

        updateFollowStateForUser(userSnapshot);
    }

    @Override
    public void onPause() {
        super.onPause();

        // This pairs with the registration in onResume, so the receiver is live only while the
        // fragment is resumed. Broadcasts sent while it is paused are missed.
        MiteFenApplication.getINSTANCE().unregisterReceiver(socialFollowEventsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(SocialFollowJobIntentService.RETRIEVE_LIST_OF_FOLLOWED_USERS);
        filter.addAction(SocialFollowJobIntentService.FOLLOW_USER);
        filter.addAction(SocialFollowJobIntentService.UNFOLLOW_USER);
        // RECEIVER_NOT_EXPORTED, together with the service's setPackage, keeps these broadcasts
        // inside the app.
        ContextCompat.registerReceiver(MiteFenApplication.getINSTANCE(),
                socialFollowEventsReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public final BroadcastReceiver socialFollowEventsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that lacks the status extra counts as a success.
            boolean actionStatus = intent.getBooleanExtra(SocialFollowJobIntentService.ACTION_STATUS, true);

            if (!actionStatus) {
                int errorCode = intent.getIntExtra(SocialFollowJobIntentService.ERROR, 0);
                // Code 1 ends handling at once, with no message and no redraw for this broadcast.
                if (1 == errorCode) {
                    return;
                }

                // The message is built from the code with the resource_cook plural at quantity 1.
                // If no listener is attached, it stays stored for onViewStateRestored.
                error = VolleyUtils.getErrorMessage(getContext(), errorCode, R.plurals.resource_cook, 1);

                if (listener != null) {
                    listener.onFollowActionFailed(error);
                    error = null;
                }
            }

            if (intent.getAction() == null) {
                return;
            }

            switch (intent.getAction()) {
                case SocialFollowJobIntentService.FOLLOW_USER:
                case SocialFollowJobIntentService.UNFOLLOW_USER:
                    // The service has already set this snapshot's flag to its final value, for
                    // both success and failure.
                    updateFollowStateForUser((UserSnapshot) intent.getParcelableExtra(SocialFollowJobIntentService.USER_OF_INTEREST));
                    break;

                default:
                    // Only list retrieval reaches this branch; a failed fetch leaves followedUsers
                    // unchanged.
                    if (!actionStatus) {
                        break;
                    }

                    ArrayList<UserSnapshot> actStatuses = intent.getParcelableArrayListExtra(SocialFollowJobIntentService.PAYLOAD);
                    if (actStatuses != null) {
                        if (followedUsers == null) {
                            followedUsers = new ArrayList<>();
                        }

                        // Appends to any earlier entries rather than replacing them.
                        followedUsers.addAll(intent.getParcelableArrayListExtra(SocialFollowJobIntentService.PAYLOAD));
                    }

                    // The subclass redraws each followed user only when the broadcast carries
                    // LastCall set to true.
                    if (intent.getBooleanExtra("LastCall", false)) {
                        onFollowListChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh creation fetches the list; a fragment restored from saved state does not
        // request it again.
        if (savedInstanceState == null) {
            SocialFollowJobIntentService.startServiceToGetListOfFollowed();
        }
    }

    public SocialModelListener listener;
    /**
     * Implemented by the host activity to show follow failure messages.
     */
    public interface SocialModelListener {
        void onFollowActionFailed(String error);
    }
}
