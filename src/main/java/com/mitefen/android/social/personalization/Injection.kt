/*
 * Builds the personalization repositories, handing each repository's getInstance factory its
 * matching remote and local data-source objects. It also builds the remote-config repository from
 * the application's remote config. Every provider is a companion function, so callers need no
 * Injection instance; MyHouseholdLoader, for example, calls provideMyHouseholdRepository lazily.
 * Each call goes through getInstance, so whether callers share one repository instance is decided
 * there.
 */
package com.mitefen.android.social.personalization

import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.social.personalization.household.MyHouseholdLocalDataSource
import com.mitefen.android.social.personalization.household.MyHouseholdRemoteDataSource
import com.mitefen.android.social.personalization.household.MyHouseholdRepository
import com.mitefen.android.social.personalization.profile.MyProfileLocalDataSource
import com.mitefen.android.social.personalization.profile.MyProfileRemoteDataSource
import com.mitefen.android.social.personalization.profile.MyProfileRepository
import com.mitefen.android.social.personalization.profile.UserProfileLocalDataSource
import com.mitefen.android.social.personalization.profile.UserProfileRemoteDataSource
import com.mitefen.android.social.personalization.profile.UserProfileRepository
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptionsLocalDataSource
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptionsRemoteDataSource
import com.mitefen.android.social.personalization.tastepreferences.PreferenceOptionsRepository
import com.mitefen.android.util.firebase.RemoteConfigRepository

class Injection {
    companion object {
        fun providePreferenceOptionsRepository() = PreferenceOptionsRepository.getInstance(
            PreferenceOptionsRemoteDataSource,
            PreferenceOptionsLocalDataSource
        )

        fun provideUserProfileRepository() = UserProfileRepository.getInstance(
            UserProfileRemoteDataSource,
            UserProfileLocalDataSource
        )

        fun provideMyProfileRepository() = MyProfileRepository.getInstance(
            MyProfileRemoteDataSource,
            MyProfileLocalDataSource
        )

        fun provideMyHouseholdRepository() = MyHouseholdRepository.getInstance(
            MyHouseholdRemoteDataSource,
            MyHouseholdLocalDataSource
        )

        /**
         * JvmStatic lets Java call this one as Injection.provideRemoteConfigRepository(); Java
         * callers of the other providers must go through Injection.Companion.
         */
        @JvmStatic
        fun provideRemoteConfigRepository() = RemoteConfigRepository.getInstance(MiteFenApplication.remoteConfig)
    }
}
