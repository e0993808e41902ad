/*
 * Loads one user's profile, found by id or username, through the user profile repository and
 * delivers it as a Catchable value or a LoaderError. Starting the loader registers it as a
 * repository content observer and as a receiver for follow and unfollow broadcasts; resetting
 * removes both. Repository callbacks land in onDataLoaded or onDataUnavailable, and their results
 * are passed on only while the loader is started.
 */
package com.mitefen.android.social.personalization.profile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.mitefen.android.CachedDataRepository
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.R
import com.mitefen.android.social.User
import com.mitefen.android.social.UserSnapshot
import com.mitefen.android.social.personalization.Injection
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.CatchableException
import com.mitefen.android.util.loader.CatchableValue
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.loader.NetworkLoader

class UserProfileLoader(context: Context, private val userId: Int, private val username: String) :
        NetworkLoader<User, LoaderError, Catchable<User, LoaderError>>(context), CachedDataRepository.DataRepositoryObserver,
        DataSourceCallback<User> {

    private val repository by lazy {
        Injection.provideUserProfileRepository()
    }

    // Passes completed follow / unfollow actions on to the repository
    private val broadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, data: Intent) {
                // Only broadcasts that report success are forwarded; a missing ActionStatus extra
                // counts as failure.
                val actionStatus = data.getBooleanExtra("ActionStatus", false);

                if (actionStatus) {
                    val user = data.getParcelableExtra<UserSnapshot>("User")
                    if (user != null) {
                        // The snapshot's own follow flag tells the repository the new state.
                        repository.onFollowStateUpdated(user.isBeingFollowed, user)
                    }
                }
            }
        }
    }

    override fun onDataChanged() {
        // A repository change triggers a reload only while the loader is started. While it is
        // stopped, the change is dropped and not remembered for the next start.
        if (isStarted) {
            forceLoad()
        }
    }

    override fun deliverResult(catchable: Catchable<User, LoaderError>?) {
        if (isReset) {
            return
        }

        // Results that arrive after a reset are discarded, and results that arrive while stopped
        // are not delivered.
        if (isStarted) {
            super.deliverResult(catchable)
        }
    }

    /**
     * Prevents registering the receiver twice across repeated starts, and prevents unregistering
     * it when it was never registered.
     */
    private var receiverRegistered = false

    override fun onStartLoading() {
        super.onStartLoading()

        repository.addContentObserver(this)

        // Because of short-circuiting, takeContentChanged is checked, and its pending-change flag
        // cleared, only when the repository reports a cached value as available.
        if (repository.cachedValueUnavailable(userId, username, this) || takeContentChanged()) {
            forceLoad()
        }

        val filter = IntentFilter("FollowUser")
        filter.addAction("UnfollowUser")

        if (!receiverRegistered) {
            ContextCompat.registerReceiver(context, broadcastReceiver, filter,
                    ContextCompat.RECEIVER_NOT_EXPORTED)
            receiverRegistered = true
        }
    }

    override fun onDataLoaded(data: User) {
        deliverResult(CatchableValue(data))
    }

    override fun onDataUnavailable() {
        deliverResult(CatchableException(LoaderError(context.getString(R.string.my_profile_unavailable), false)))
    }

    override fun onForceLoad() {
        super.onForceLoad()
        loadData()
    }

    private fun loadData() {
        repository.getProfile(userId, username, this)
    }

    override fun onReset() {
        // The observer and receiver are removed before super.onReset, so both hookups made in
        // onStartLoading are undone together.
        onStopLoading()

        repository.removeContentObserver(this)
        if (receiverRegistered) {
            context.unregisterReceiver(broadcastReceiver)
            receiverRegistered = false
        }

        super.onReset()
    }

    override fun onNetworkReconnected() {
        // Marks the content as changed: a started loader reloads at once, and a stopped one
        // reloads on its next start.
        onContentChanged()
    }
}
