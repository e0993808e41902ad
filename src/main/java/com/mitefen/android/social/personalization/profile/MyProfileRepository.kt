/*
 * Single shared store for the user's profile, combining an in-memory Me cache, a dirty flag and an
 * observer list with the local and remote sources. A read first tries the clean cache. If that
 * fails, it goes straight to the remote source when the cache is dirty, or to the local source
 * when it is not, and the local source falls back to remote. A remote result is saved locally and
 * cached. Each update writes both sources, patches the cached Me in place and notifies observers.
 * Their reloads then get the patched cache, because the dirty flag is still false.
 */
package com.mitefen.android.social.personalization.profile

import com.mitefen.android.CachedDataRepository
import com.mitefen.android.DataSourceCallback
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.social.Me
import com.mitefen.android.social.PersonalData
import com.mitefen.android.social.Preferences
import com.mitefen.android.social.Profile

import org.apache.commons.validator.routines.EmailValidator

class MyProfileRepository private constructor(
    private val remoteDataSource: MyProfileRemoteDataSource,
    val localDataSource: MyProfileLocalDataSource
) {

    /**
     * Patched in place by the update methods before the remote request finishes; a later remote
     * failure reaches only the errorCallback and leaves this value as patched.
     */
    private var cachedProfile: Me? = null

    /**
     * While true, the cache is ignored and reads go straight to the remote source; only
     * saveToCache clears it.
     */
    private var cacheIsDirty = false

    private val observers = ArrayList<CachedDataRepository.DataRepositoryObserver>()

    fun refresh() {
        cacheIsDirty = true
        notifyContentObserver()
    }

    /**
     * With a clean cache, cachedValueUnavailable has already answered and nothing else runs; with
     * an empty clean cache the local source is tried; with a dirty cache the remote source is
     * called.
     */
    fun getProfile(callback: DataSourceCallback<in Me>) {

        if (cachedValueUnavailable(callback)) {
            if (cacheIsDirty) {
                getProfileFromRemoteSource(callback)
            } else {
                getProfileFromLocalSource(callback)
            }
        }
    }

    /**
     * A local hit is cached but not written back to local storage.
     */
    fun getProfileFromLocalSource(callback: DataSourceCallback<in Me>) {
        localDataSource.getProfile(object : DataSourceCallback<Me> {
            override fun onDataLoaded(data: Me) {
                callback.onDataLoaded(data)
                saveToCache(data)
            }

            override fun onDataUnavailable() {
                getProfileFromRemoteSource(callback)
            }
        })
    }

    /**
     * The callback is notified before the data is saved and cached, so during onDataLoaded the
     * cache still holds its old state.
     */
    fun getProfileFromRemoteSource(callback: DataSourceCallback<in Me>) {
        remoteDataSource.getProfile(object : DataSourceCallback<Me> {
            override fun onDataLoaded(data: Me) {
                callback.onDataLoaded(data)
                localDataSource.saveLocally(data)
                saveToCache(data)
            }

            override fun onDataUnavailable() {
                callback.onDataUnavailable()
            }
        })
    }

    fun saveToCache(profile: Me) {
        cachedProfile = profile
        cacheIsDirty = false
    }

    /**
     * Observers are notified at once, without waiting for the remote reply; if nothing is cached
     * yet, the patch is skipped and the next read goes to the sources.
     */
    fun updateProfile(profile: Profile, errorCallback: ErrorCallback) {
        localDataSource.updateProfile(profile, errorCallback)
        remoteDataSource.updateProfile(profile, errorCallback)
        cachedProfile?.profile = profile
        notifyContentObserver()
    }

    fun updatePreferences(preferences: Preferences, errorCallback: ErrorCallback) {
        localDataSource.updatePreferences(preferences, errorCallback)
        remoteDataSource.updatePreferences(preferences, errorCallback)
        cachedProfile?.preferences = preferences
        notifyContentObserver()
    }

    /**
     * A malformed address never reaches the network and gets error_invalid_email synchronously.
     */
    fun validateEmail(email: String, callback: EmailValidationCallback) {
        if (EmailValidator.getInstance().isValid(email)) {
            remoteDataSource.validateEmail(email, callback)
        } else {
            val errorMsg = MiteFenApplication.INSTANCE.getString(R.string.error_invalid_email)
            callback.onEmailInvalid(errorMsg)
        }
    }

    fun updatePersonalData(personalData: PersonalData, errorCallback: ErrorCallback) {
        localDataSource.updatePersonalData(personalData, errorCallback)
        remoteDataSource.updatePersonalData(personalData, errorCallback)
        cachedProfile?.personalData = personalData
        notifyContentObserver()
    }

    /**
     * Has a side effect: for example, with cacheIsDirty false and a cached profile present, it
     * calls onDataLoaded and returns false; if the cache is dirty or empty, it returns true
     * without calling back.
     */
    fun cachedValueUnavailable(callback: DataSourceCallback<in Me>): Boolean {
        return if (!cacheIsDirty && cachedProfile != null) {
            // Replies with cached result if available
            callback.onDataLoaded(cachedProfile!!)
            false
        } else {
            true
        }
    }

    /**
     * The check keeps each observer in the list once, so notify calls it once per change.
     */
    fun addContentObserver(observer: CachedDataRepository.DataRepositoryObserver) {
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }

    fun removeContentObserver(observer: CachedDataRepository.DataRepositoryObserver) {
        if (observers.contains(observer)) {
            observers.remove(observer)
        }
    }

    fun notifyContentObserver() {
        for (observer in observers) {
            observer.onDataChanged()
        }
    }

    interface ErrorCallback {
        fun onUpdateFailure(error: String)
    }

    interface EmailValidationCallback {
        fun onEmailValid()
        fun onEmailInvalid(error: String)
    }

    companion object {

        /**
         * Lives in the companion, so the cache and observers last until destroyInstance is called.
         */
        private var INSTANCE: MyProfileRepository? = null

        fun getInstance(
            remoteDataSource: MyProfileRemoteDataSource,
            localDataSource: MyProfileLocalDataSource
        ): MyProfileRepository {
            // Only the first call's sources are used; later arguments are ignored until
            // destroyInstance clears the instance.
            return INSTANCE ?: MyProfileRepository(
                remoteDataSource,
                localDataSource
            ).also { INSTANCE = it }
        }

        /**
         * Exposed as a static method to Java callers; the next getInstance then builds a new
         * repository with an empty cache and no observers.
         */
        @JvmStatic
        fun destroyInstance() {
            INSTANCE = null
        }
    }


}
