package com.mitefen.android

/**
 * Interface point that expects callback info from a data source
 */
interface DataSourceCallback<T> {
	fun onDataLoaded(data: T)

	/**
	 * No reason or error is passed, so callers only learn that loading produced no data.
	 */
	fun onDataUnavailable()
}
