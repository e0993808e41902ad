/*
 * A network-aware loader that fetches preference options from the repository and delivers each
 * outcome as a value or a loader error. It is its own repository callback, so data and failures
 * arrive through onDataLoaded and onDataUnavailable. It is also a content observer, so repository
 * changes trigger a reload while it is started.
 */
package com.mitefen.android.social.personalization.tastepreferences

import android.content.Context

import com.mitefen.android.CachedDataRepository.DataRepositoryObserver
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.R
import com.mitefen.android.social.personalization.Injection
import com.mitefen.android.util.loader.Catchable
import com.mitefen.android.util.loader.CatchableException
import com.mitefen.android.util.loader.CatchableValue
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.loader.NetworkLoader

class PreferenceOptionsLoader(context: Context)
    : NetworkLoader<PreferenceOptions, LoaderError, Catchable<PreferenceOptions, LoaderError>>(context),
        DataRepositoryObserver, DataSourceCallback<PreferenceOptions> {
    val repository: PreferenceOptionsRepository by lazy {
        Injection.providePreferenceOptionsRepository()
    }

    override fun onDataChanged() {
        // Reloads only while started; a change arriving while stopped is dropped, not queued.
        if (isStarted) {
            forceLoad()
        }
    }

    override fun deliverResult(data: Catchable<PreferenceOptions, LoaderError>?) {
        if (isReset) {
            return
        }

        // Results after reset are discarded, and results while stopped are dropped instead of held
        // for the next start.
        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onStartLoading() {
        super.onStartLoading()
        // A fetch is forced on a repository cache miss for this loader or when a content change is
        // pending.
        if (repository.cachedValueUnavailable(this) || takeContentChanged()) {
            forceLoad()
        }
        repository.addContentObserver(this)
    }

    override fun onDataLoaded(preferenceOptions: PreferenceOptions) {
        deliverResult(CatchableValue(preferenceOptions))
    }

    override fun onDataUnavailable() {
        deliverResult(CatchableException<PreferenceOptions, LoaderError>(LoaderError(
                context.getString(R.string.preference_options_unavailable), false)))
    }

    override fun onForceLoad() {
        super.onForceLoad()
        loadData()
    }

    fun loadData() {
        repository.getPreferenceOptions(this)
    }

    override fun onReset() {
        // Stops and unregisters before the base reset, so no later change notice can force a load
        // on a reset loader.
        onStopLoading()
        repository.removeContentObserver(this)
        super.onReset()
    }

    override fun onNetworkReconnected() {
        // Marks content changed, so a reconnect reloads at once if started, otherwise on the next
        // start.
        onContentChanged()
    }
}
