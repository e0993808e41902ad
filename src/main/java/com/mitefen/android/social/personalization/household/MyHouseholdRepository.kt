/*
 * Serves and changes the household list by combining an in-memory map keyed by email, a local
 * store and the remote source. Reads try the cache first, then the local store, then the server,
 * and each level that answers fills the levels above it. A dirty flag makes reads skip both the
 * cache and the local store. Invites and removals change the cache at once and notify the
 * registered observers before the server answers, and they undo that change if the server call
 * fails. A companion object keeps one shared instance until destroyInstance clears it.
 */
package com.mitefen.android.social.personalization.household

import com.mitefen.android.CachedDataRepository.DataRepositoryObserver
import com.mitefen.android.DataSourceCallback

class MyHouseholdRepository(
    private val remoteDataSource: MyHouseholdRemoteDataSource,
    val localDataSource: MyHouseholdLocalDataSource
) : MyHouseholdDataSource {
    /**
     * Null until the first load or invite. Keying by email means a duplicate email keeps only one
     * entry, and invite and removal can look members up directly.
     */
    private var cachedHousehold: HashMap<String, HouseholdMember>? = null
    /**
     * When true, reads go to the server. It is set only when an invite creates the map from
     * nothing, and saveCachedData clears it.
     */
    private var cacheIsDirty = false
    private val observers: MutableList<DataRepositoryObserver> = ArrayList()

    /**
     * On success the caller is told first, and then the subclass persists and caches the data; a
     * failure is only passed through. The wrapped callback may be null.
     */
    abstract class RemoteDataSourceCallback<T>(private val callback: DataSourceCallback<T>?) :
        DataSourceCallback<T> {
        override fun onDataLoaded(data: T) {
            callback?.onDataLoaded(data)
            saveLocally(data)
            saveToCache(data)
        }

        override fun onDataUnavailable() {
            callback?.onDataUnavailable()
        }

        abstract fun saveLocally(data: T)
        abstract fun saveToCache(data: T)
    }


    /**
     * Get the household members using the strategy provided.
     *
     * @param callback the callback to use when data is loaded or no data is found
     */

    override fun getHousehold(callback: DataSourceCallback<ArrayList<HouseholdMember>>) {
        // This is true when the cache could not answer; on a cache hit the callback has already
        // been called inside the check.
        if (cachedValueUnavailable(callback)) {
            if (cacheIsDirty) {
                getHouseholdFromRemoteSource(callback)
            } else {
                getHouseholdFromLocalSource(callback)
            }
        }
    }

    /*
     * Checks if the cache is *not* available/valid.  If it is available,
     * we grab the cached data here.
     */
    fun cachedValueUnavailable(callback: DataSourceCallback<ArrayList<HouseholdMember>>): Boolean {
        // Example: after an invite on a fresh repository, the map holds one placeholder but the
        // flag is dirty, so this returns true and the server is asked instead.
        if (cacheIsDirty || !cachedDataAvailable()) {
            return true
        }
        cachedHousehold?.values?.let {
            // The values are copied into a new list, so callers cannot change the map; the order
            // follows HashMap iteration, not the server's order.
            callback.onDataLoaded(java.util.ArrayList(it))
        }
        return false
    }


    private fun getHouseholdFromLocalSource(callback: DataSourceCallback<ArrayList<HouseholdMember>>) {
        localDataSource.getHousehold(object : DataSourceCallback<ArrayList<HouseholdMember>> {
            override fun onDataLoaded(data: ArrayList<HouseholdMember>) {
                callback.onDataLoaded(data)
                saveCachedData(data)
            }

            override fun onDataUnavailable() {
                // A miss in the local store falls through to the server.
                getHouseholdFromRemoteSource(callback)
            }
        })
    }

    private fun getHouseholdFromRemoteSource(callback: DataSourceCallback<ArrayList<HouseholdMember>>) {
        remoteDataSource.getHousehold(object :
            RemoteDataSourceCallback<ArrayList<HouseholdMember>>(callback) {
            override fun saveLocally(data: ArrayList<HouseholdMember>) {
                localDataSource.saveLocally(data)
            }

            override fun saveToCache(data: ArrayList<HouseholdMember>) {
                saveCachedData(data)
            }
        })
    }


    private fun saveCachedData(list: ArrayList<HouseholdMember>) {
        if (cachedHousehold == null) {
            cachedHousehold = HashMap()
        }
        cachedHousehold?.let {
            it.clear()
            // The entries are replaced wholesale, so placeholders missing from the list disappear.
            // A member with a null email throws, and for duplicate emails the last one wins.
            it.putAll(list.associateBy { householdMember -> householdMember.email!! })
        }
        cacheIsDirty = false
    }

    fun addContentObserver(observer: DataRepositoryObserver) {
        if (!observers.contains(observer)) {
            observers += observer
        }
    }

    fun removeContentObserver(observer: DataRepositoryObserver) {
        if (observers.contains(observer)) {
            observers -= observer
        }
    }

    private fun cachedDataAvailable(): Boolean {
        return cachedHousehold != null
    }

    /**
     * Observers are only told that something changed, so they must read the data again.
     */
    private fun notifyContentObserver() {
        for (observer in observers) {
            observer.onDataChanged()
        }
    }

    override fun inviteToHousehold(email: String, callback: DataSourceCallback<ArrayList<HouseholdMember>>?) {
        if (cachedHousehold == null) {
            // The empty map gives the placeholder somewhere to live, and the dirty flag stops the
            // next read from trusting a map that holds only this placeholder.
            cachedHousehold = HashMap()
            cacheIsDirty = true
        }
        // For an email that is already present, observers are notified but no request is sent.
        if (cachedHousehold?.containsKey(email) == true) {
            notifyContentObserver();
            return
        }
        // A placeholder built only from the email stands in until the server's list replaces the
        // map.
        val nullHousehold = HouseholdMember(-1, email, null, null, "", email)
        cachedHousehold?.put(email, nullHousehold)
        notifyContentObserver()
        // The caller's callback is also handed to the local source, so it may be called from there
        // as well as from the remote result.
        localDataSource.inviteToHousehold(email, callback)
        // The wrapper passes the result to the callback, if any, then persists, caches and
        // notifies.
        remoteDataSource.inviteToHousehold(email, object : RemoteDataSourceCallback<ArrayList<HouseholdMember>>(callback) {
            override fun saveLocally(data: ArrayList<HouseholdMember>) {
                localDataSource.saveLocally(data)
            }

            override fun saveToCache(data: ArrayList<HouseholdMember>) {
                saveCachedData(data)
                // By this point the map has been rebuilt from the server, so observers see the
                // real entry in place of the placeholder.
                notifyContentObserver();
            }

            // An invite that fails takes its placeholder out of the cache again.
            override fun onDataUnavailable() {
                super.onDataUnavailable()
                cachedHousehold?.remove(email)
                notifyContentObserver()
            }
        });
    }

    override fun removeFromHousehold(email: String, callback: DataSourceCallback<ArrayList<HouseholdMember>>?) {
        localDataSource.removeFromHousehold(email, callback)
        // The entry is taken before the removal below, so a failed request can put it back.
        val member = cachedHousehold?.get(email)
        remoteDataSource.removeFromHousehold(email, object : DataSourceCallback<ArrayList<HouseholdMember>> {
            override fun onDataLoaded(data: ArrayList<HouseholdMember>) {
                callback?.onDataLoaded(data)
            }

            // A removal that fails puts the member back in the cache.
            override fun onDataUnavailable() {
                callback?.onDataUnavailable()
                // If the email was never cached, there is nothing to restore, but observers are
                // still notified.
                member?.let { cachedHousehold?.put(email, it) }
                notifyContentObserver()
            }
        })
        // This runs as soon as the request is queued, before any response arrives, so the member
        // disappears from the cache right away.
        cachedHousehold?.remove(email)
        notifyContentObserver()
    }

    companion object {
        private var INSTANCE: MyHouseholdRepository? = null

        /**
         * Gets the MyHouseholdRepository singleton instance.
         */
        fun getInstance(
            remoteDataSource: MyHouseholdRemoteDataSource,
            localDataSource: MyHouseholdLocalDataSource
        ): MyHouseholdRepository {
            // Only the first call's sources are used; later arguments are ignored until
            // destroyInstance runs.
            return INSTANCE ?: MyHouseholdRepository(remoteDataSource, localDataSource)
                .apply { INSTANCE = this }

        }

        /**
         * Destroys the singleton instance of the MyHouseholdRepository.
         *
         */
        @JvmStatic
        fun destroyInstance() {
            // The next getInstance builds a new repository with an empty cache.
            INSTANCE = null
        }
    }
}
