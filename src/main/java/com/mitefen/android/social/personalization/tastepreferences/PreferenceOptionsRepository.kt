/*
 * Serves PreferenceOptions from an in-memory cache, falling back to the local data source and then
 * the remote one. Each successful load goes to the caller's callback first and is then cached. A
 * dirty cache skips the local source and goes straight to the remote one, and a remote result is
 * also written locally. One shared instance lives in the companion object until destroyInstance
 * clears it.
 */
package com.mitefen.android.social.personalization.tastepreferences

import com.mitefen.android.CachedDataRepository.DataRepositoryObserver
import com.mitefen.android.DataSourceCallback

class PreferenceOptionsRepository private constructor(
		private val remoteDataSource: PreferenceOptionsRemoteDataSource,
		private val localDataSource: PreferenceOptionsLocalDataSource) {
	private var cachedPreferences: PreferenceOptions? = null
	/**
	 * When true, the cached value is ignored and getPreferenceOptions goes to the remote source;
	 * saveToCache resets it to false.
	 */
	private var cacheIsDirty = false

	private val observers = ArrayList<DataRepositoryObserver>()

	fun getPreferenceOptions(callback: DataSourceCallback<in PreferenceOptions>) {
		if (cachedValueUnavailable(callback)) {
			if (cacheIsDirty) {
				getPreferencesFromRemoteSource(callback)
			} else {
				getPreferencesFromLocalSource(callback)
			}
		}
	}

	fun getPreferencesFromLocalSource(callback: DataSourceCallback<in PreferenceOptions>) {
		localDataSource.getPreferenceOptions(object : DataSourceCallback<PreferenceOptions> {
			override fun onDataLoaded(data: PreferenceOptions) {
				callback.onDataLoaded(data)
				saveToCache(data)
			}

			// A local miss falls through to the remote source with the same callback, so the
			// caller gets onDataUnavailable only if both sources fail.
			override fun onDataUnavailable() {
				getPreferencesFromRemoteSource(callback)
			}
		})
	}

	fun getPreferencesFromRemoteSource(callback: DataSourceCallback<in PreferenceOptions>) {
		remoteDataSource.getPreferenceOptions(object : DataSourceCallback<PreferenceOptions> {
			override fun onDataLoaded(data: PreferenceOptions) {
				callback.onDataLoaded(data)
				PreferenceOptionsLocalDataSource.saveLocally(data)
				saveToCache(data)
			}

			override fun onDataUnavailable() {
				callback.onDataUnavailable()
			}
		})
	}

	fun saveToCache(preferences: PreferenceOptions) {
		cachedPreferences = preferences
		cacheIsDirty = false
	}

	/**
	 * Returns false after handing the cached value to the callback itself, so false means the
	 * request is already answered and true means the caller still has to load it.
	 */
	fun cachedValueUnavailable(callback: DataSourceCallback<in PreferenceOptions>): Boolean {
		return if (!cacheIsDirty && cachedDataAvailable()) {
			callback.onDataLoaded(cachedPreferences!!)
			false
		} else {
			true
		}
	}

	fun addContentObserver(observer: DataRepositoryObserver) {
		if (!observers.contains(observer)) {
			observers.add(observer)
		}
	}

	fun removeContentObserver(observer: DataRepositoryObserver) {
		if (observers.contains(observer)) {
			observers.remove(observer)
		}
	}

	fun cachedDataAvailable(): Boolean {
		return cachedPreferences != null
	}

	companion object {
		private var INSTANCE: PreferenceOptionsRepository? = null

		fun getInstance(remoteDataSource: PreferenceOptionsRemoteDataSource,
						localDataSource: PreferenceOptionsLocalDataSource): PreferenceOptionsRepository {
			// Later calls return the first instance and ignore the data sources passed in.
			return INSTANCE ?: PreferenceOptionsRepository(remoteDataSource, localDataSource).apply {
				INSTANCE = this
			}
		}

		@JvmStatic
		fun destroyInstance() {
			INSTANCE = null
		}
	}
}
