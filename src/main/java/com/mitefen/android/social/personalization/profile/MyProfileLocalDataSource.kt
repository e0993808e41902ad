/*
 * Writes the user's profile fields into the application Preferences store: saveLocally stores a
 * whole Me, while the update methods copy individual fields. MyProfileRepository calls each update
 * here before sending the matching remote request.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.DataSourceCallback
import com.mitefen.android.application.Preferences
import com.mitefen.android.social.Me
import com.mitefen.android.social.PersonalData
import com.mitefen.android.social.Profile

object MyProfileLocalDataSource {

    /**
     * Calls back synchronously, before returning.
     */
    fun getProfile(callback: DataSourceCallback<in Me>) {
        // No profile is read back locally; the repository falls back to the remote source
        callback.onDataUnavailable()
    }

    fun saveLocally(me: Me) {
        Preferences.saveUserProfile(me)
    }

    fun updatePreferences(preferences: com.mitefen.android.social.Preferences, errorCallback: MyProfileRepository.ErrorCallback) {
    }

    /**
     * All five fields are assigned first, and save(true) then persists them together.
     */
    fun updateProfile(profile: Profile, errorCallback: MyProfileRepository.ErrorCallback) {
        com.mitefen.android.application.Preferences.userId = profile.userId
        com.mitefen.android.application.Preferences.username = profile.userName
        com.mitefen.android.application.Preferences.firstName = profile.firstName
        com.mitefen.android.application.Preferences.lastName = profile.lastName
        com.mitefen.android.application.Preferences.userAvatarUrl = profile.photoUrl
        com.mitefen.android.application.Preferences.save(true)
    }

    fun updatePersonalData(personalData: PersonalData, errorCallback: MyProfileRepository.ErrorCallback) {
        // Only the email is copied from PersonalData, and no save call follows here.
        com.mitefen.android.application.Preferences.email = personalData.email
    }
}
