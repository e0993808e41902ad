/*
 * Loads the household list for a screen through the repository, delivering either the list or an
 * error inside ChangeableCatchable. The loader is its own data-source callback: forceLoad calls
 * loadData, the repository answers through onDataLoaded or onDataUnavailable, and those deliver
 * the result. It registers as a content observer when started, so repository changes trigger a
 * reload, and unregisters on reset. A network reconnect marks the content as changed.
 */
package com.mitefen.android.social.personalization.household

import android.content.Context

import com.mitefen.android.CachedDataRepository.DataRepositoryObserver
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.R
import com.mitefen.android.social.personalization.Injection
import com.mitefen.android.util.loader.ChangeableCatchable
import com.mitefen.android.util.loader.ChangeableCatchableException
import com.mitefen.android.util.loader.ChangeableCatchableListValue
import com.mitefen.android.util.loader.LoaderError
import com.mitefen.android.util.loader.NetworkLoader

import java.util.ArrayList

class MyHouseholdLoader(context: Context) :
    NetworkLoader<ArrayList<HouseholdMember>?, LoaderError, ChangeableCatchable<ArrayList<HouseholdMember>, LoaderError>>(context),
    DataRepositoryObserver, DataSourceCallback<@JvmSuppressWildcards ArrayList<@JvmSuppressWildcards HouseholdMember>> {
    /**
     * Lazy, so the repository is obtained on first use rather than at construction.
     */
    val repository: MyHouseholdRepository by lazy { Injection.provideMyHouseholdRepository() }

    override fun onDataChanged() {
        // Changes reported while the loader is stopped do not reload here.
        if (isStarted) {
            forceLoad()
        }
    }

    override fun deliverResult(data: ChangeableCatchable<ArrayList<HouseholdMember>, LoaderError>?) {
        // Results that arrive after a reset, or while the loader is stopped, are dropped.
        if (isReset) {
            // The loader has already been reset.
            return
        }

        if (isStarted) {
            super.deliverResult(data)
        }
    }

    override fun onStartLoading() {
        super.onStartLoading()
        // Reloads only when the repository has no cached value for this loader or the content
        // changed since the last load.
        if (repository.cachedValueUnavailable(this) || takeContentChanged()) {
            forceLoad()
        }
        repository.addContentObserver(this)
    }

    override fun onDataLoaded(household: ArrayList<HouseholdMember>) {
        deliverResult(ChangeableCatchableListValue(household, household, null))
    }

    override fun onDataUnavailable() {
        // Wraps a LoaderError built from the household_unavailable string.
        deliverResult(ChangeableCatchableException(LoaderError(context.getString(R.string.household_unavailable), false)))
    }

    override fun forceLoad() {
        // The base forceLoad runs first, then the repository request; the answer arrives later
        // through the callback methods.
        super.forceLoad()
        loadData()
    }

    override fun onReset() {
        // Stops loading before the observer is removed, so a late change cannot start a reload on
        // a reset loader.
        onStopLoading()
        repository.removeContentObserver(this)
        super.onReset()
    }

    fun loadData() {
        repository.getHousehold(this)
    }

    override fun onNetworkReconnected() {
        // If the loader is started, this forces a load; otherwise it sets the flag that
        // takeContentChanged reads in onStartLoading.
        onContentChanged()
    }
}
