/*
 * Wraps the caller's callback for a local profile lookup: a hit goes to the caller and into the
 * memory cache, while a miss falls back to the remote source with the same id, name and caller.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.DataSourceCallback
import com.mitefen.android.social.User

class LocalProfileCallback(
        private val callback: DataSourceCallback<in User>,
        private val repository: UserProfileRepository,
        private val userId: Int,
        private val username: String): DataSourceCallback<User> {
    override fun onDataLoaded(data: User) {
        callback.onDataLoaded(data)
        repository.saveToCache(data)
    }

    override fun onDataUnavailable() {
        repository.getProfileFromRemoteSource(userId, username, callback)
    }
}
