/*
 * Handles a remote profile result: the user goes to the caller at once, is saved locally and
 * cached, then a following-state request runs, so on success the caller receives the user twice.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.DataSourceCallback
import com.mitefen.android.social.User

class RemoteProfileCallback(
        private val callback: DataSourceCallback<in User>,
        private val repository: UserProfileRepository): DataSourceCallback<User> {
    override fun onDataLoaded(data: User) {
        callback.onDataLoaded(data)
        repository.localDataSource.saveLocally(data)
        repository.saveToCache(data)
        repository.getFollowingState(data, callback)
    }

    override fun onDataUnavailable() {
        callback.onDataUnavailable()
    }
}
