package com.mitefen.android.social.personalization.profile

import com.mitefen.android.DataSourceCallback
import com.mitefen.android.social.User

object UserProfileLocalDataSource {

    fun getProfile(userId: Int, username: String, callback: DataSourceCallback<in User>) {
        // No local cache; the profile is always reported as unavailable
        callback.onDataUnavailable()
    }

    /**
     * Profiles passed here are discarded, so getProfile never finds them.
     */
    fun saveLocally(profile: User) {
        // Nothing is stored locally
    }
}
