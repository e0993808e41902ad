/*
 * Abstract generic base whose only member is a nested observer interface exposing onDataChanged.
 */
package com.mitefen.android

abstract class CachedDataRepository<T> {

    interface DataRepositoryObserver {
        fun onDataChanged()
    }
}
