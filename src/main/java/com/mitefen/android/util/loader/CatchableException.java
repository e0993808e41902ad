/*
 * Holds a LoaderError and rethrows that same instance on every getValue call.
 */
package com.mitefen.android.util.loader;

public class CatchableException<V, T extends LoaderError> implements Catchable<V, T> {
    public final T error;

    public CatchableException(T error) {
        this.error = error;
    }

    @Override
    public V getValue() throws T {
        throw error;
    }
}
