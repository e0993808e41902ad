/*
 * Loads the signed-in user's Me record through MyProfileRepository and hands it on as a
 * CatchableValue, or as a CatchableException when no profile could be had. When started, it first
 * lets the repository answer from its cache, then forces a load if the cache can't answer or
 * content changed while stopped. It registers itself as a repository observer so that later
 * updates trigger reloads. It also registers a receiver for the "UpdateUserProfile" broadcast,
 * which marks the repository dirty. Results come back through the DataSourceCallback methods, and
 * onReset undoes both registrations.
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
import com.mitefen.android.social.Me
import com.mitefen.android.social.personalization.Injection
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.CatchableException
import com.mitefen.android.util.loader.CatchableValue
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.loader.NetworkLoader

class MyProfileLoader(
    context: Context
) : NetworkLoader<Me, LoaderError, Catchable<Me, LoaderError>>(context),
    CachedDataRepository.DataRepositoryObserver,
    DataSourceCallback<Me> {

    /**
     * Built on first access; the receiver, onStartLoading and loadData all share this one
     * instance.
     */
    val repository: MyProfileRepository by lazy {
        Injection.provideMyProfileRepository()
    }

    /**
     * Any broadcast it receives calls refresh, which marks the cache dirty and notifies observers;
     * that comes back here as onDataChanged, and then as a remote fetch if the loader is started.
     */
    private val broadcastReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, data: Intent) {
                repository.refresh()
            }
        }
    }

    /**
     * Called by repository.notifyContentObserver after refresh or any update; while the loader is
     * not started, the change is ignored here.
     */
    override fun onDataChanged() {
        if (isStarted) {
            forceLoad()
        }
    }

    /**
     * Data arriving after reset is dropped, and so is data arriving while stopped, because super
     * only runs when the loader is started.
     */
    override fun deliverResult(data: Catchable<Me, LoaderError>?) {
        if (isReset) {
            return
        }
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    /**
     * Prevents registering twice, and prevents unregistering a receiver that was never registered,
     * which Android rejects with IllegalArgumentException.
     */
    private var receiverRegistered = false

    public override fun onStartLoading() {
        super.onStartLoading()
        // cachedValueUnavailable returns false only after it has already called onDataLoaded with
        // a clean cached profile; in every other case a load is forced.
        if (repository.cachedValueUnavailable(this) || takeContentChanged()) {
            forceLoad()
        }
        // The repository skips duplicates, so starting the loader again does not add it twice.
        repository.addContentObserver(this)
        val filter = IntentFilter("UpdateUserProfile")
        if (!receiverRegistered) {
            ContextCompat.registerReceiver(context, broadcastReceiver, filter, ContextCompat.RECEIVER_EXPORTED)
            receiverRegistered = true
        }
    }

    override fun onDataLoaded(data: Me) {
        deliverResult(CatchableValue(data))
    }

    /**
     * Reached both on a Volley error and on a null parsed reply, so the user sees the same
     * my_profile_unavailable message in either case.
     */
    override fun onDataUnavailable() {
        deliverResult(
            CatchableException(
                LoaderError(
                    context.getString(R.string.my_profile_unavailable), false
                )
            )
        )
    }

    override fun onForceLoad() {
        super.onForceLoad()
        // loadData answers later through onDataLoaded or onDataUnavailable, or at once when the
        // cache is clean.
        loadData()
    }

    fun loadData() {
        repository.getProfile(this)
    }

    /**
     * Stops loading and releases the repository observer and the broadcast receiver.
     */
    public override fun onReset() {
        // Ensure the loader is stopped
        onStopLoading()

        // remove this observer to stop data updates
        repository.removeContentObserver(this)
        if (receiverRegistered) {
            context.unregisterReceiver(broadcastReceiver)
            receiverRegistered = false
        }
        super.onReset()
    }

    /**
     * Under the standard Loader contract, this forces a load if the loader is started; otherwise
     * it sets the flag that takeContentChanged reads on the next start.
     */
    override fun onNetworkReconnected() {
        onContentChanged()
    }
}
