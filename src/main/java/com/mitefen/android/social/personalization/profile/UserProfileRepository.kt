/*
 * Resolves user profiles through three tiers: an in-memory map, then the local data source, then
 * the remote one. The callback classes pass each miss to the next tier and write results back.
 * Profiles are cached under both user id and user name, so either key finds them. Observers
 * registered here hear when a following state changes or is refreshed. getInstance builds one
 * shared instance; later calls return it and ignore their arguments until destroyInstance clears
 * it.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.CachedDataRepository.DataRepositoryObserver
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.social.User
import com.mitefen.android.social.UserSnapshot

class UserProfileRepository private constructor(private val remoteDataSource: UserProfileRemoteDataSource,
                            val localDataSource: UserProfileLocalDataSource) {
    /**
     * Keys are an Int id or a String name, hence Any; both entries hold the same User object, so
     * an in-place change is seen through either key.
     */
    private var cachedProfiles: HashMap<Any, User> = HashMap()
    private var cacheIsDirty: Boolean = false

    // caching

    fun saveToCache(profile: User) {
        cachedProfiles.put(profile.userId, profile)
        if (profile.userName != null) {
            cachedProfiles.put(profile.userName!!, profile)
        }
        // Any save marks the cache clean, so later getProfile calls can be answered from memory.
        cacheIsDirty = false
    }

    /**
     * Returns true when the caller still has to fetch; on a clean-cache hit the callback is served
     * synchronously and false is returned.
     */
    fun cachedValueUnavailable(userId: Int, username: String, callback: DataSourceCallback<in User>): Boolean {
        if (!cacheIsDirty) {
            val cachedUser = getCachedUser(userId, username)
            if (cachedUser != null) {
                callback.onDataLoaded(cachedUser)
                return false
            }
        }
        return true
    }

    fun getCachedUser(userId: Int, username: String): User? {
        var cachedUser: User? = cachedProfiles[userId]
        // The name is tried only when the id misses; an empty name skips it, which is how
        // onFollowStateUpdated passes a missing name.
        if (cachedUser == null && username.isNotEmpty()) {
            cachedUser = cachedProfiles[username]
        }
        return cachedUser
    }

    // observer interaction

    private val observers: ArrayList<DataRepositoryObserver> = ArrayList()

    fun addContentObserver(observer: DataRepositoryObserver) {
        // The duplicate check keeps one observer from being notified twice per change.
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun removeContentObserver(observer: DataRepositoryObserver) {
        if (observers.contains(observer)) {
            observers.remove(observer)
        }
    }

    fun notifyContentObserver() {
        observers.forEach(DataRepositoryObserver::onDataChanged)
    }

    fun getProfile(userId: Int, username: String, callback: DataSourceCallback<in User>) {
        if (cachedValueUnavailable(userId, username, callback)) {
            // A dirty cache also skips the local source and goes straight to remote.
            if (cacheIsDirty) {
                getProfileFromRemoteSource(userId, username, callback)
            }
            else {
                getProfileFromLocalSource(userId, username, callback)
            }
        }
    }

    fun onFollowStateUpdated(isBeingFollowed: Boolean, user: UserSnapshot) {
        val userId = user.userId
        var username = user.userName
        if (username == null) {
            username = ""
        }

        val cachedUser = getCachedUser(userId, username)
        if (cachedUser != null) {
            // Changes the shared cached object in place; a user not held in memory is left
            // untouched and no observer is told.
            cachedUser.isBeingFollowed = isBeingFollowed
            notifyContentObserver()
        }
    }

    fun getProfileFromLocalSource(userId: Int, username: String, callback: DataSourceCallback<in User>) {
        localDataSource.getProfile(userId, username, LocalProfileCallback(callback, this, userId, username))
    }

    fun getProfileFromRemoteSource(userId: Int, username: String, callback: DataSourceCallback<in User>) {
        remoteDataSource.getProfile(userId, username, RemoteProfileCallback(callback, this))
    }

    fun getFollowingState(user: User, callback: DataSourceCallback<in User>) {
        remoteDataSource.getFollowingState(user, FollowingStateCallback(callback, this))
    }

    companion object {
        private var instance: UserProfileRepository? = null

        fun getInstance(remoteDataSource: UserProfileRemoteDataSource,
                                 localDataSource: UserProfileLocalDataSource): UserProfileRepository {
            // Not synchronized, so concurrent first calls could each build an instance.
            if (instance == null) {
                instance = UserProfileRepository(remoteDataSource, localDataSource)
            }
            return instance!!
        }

        @JvmStatic
        fun destroyInstance() {
            instance = null
        }
    }
}
