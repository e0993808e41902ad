/*
 * Passes a user whose following state was fetched to the wrapped callback, then saves it locally,
 * caches it and tells the repository's observers. A failed fetch is silently ignored.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.DataSourceCallback
import com.mitefen.android.social.User

class FollowingStateCallback(private val callback: DataSourceCallback<in User>,
                             private val repository: UserProfileRepository): DataSourceCallback<User> {
    override fun onDataLoaded(data: User) {
        callback.onDataLoaded(data)
        repository.localDataSource.saveLocally(data)
        repository.saveToCache(data)
        repository.notifyContentObserver()
    }

    override fun onDataUnavailable() {
    }
}
