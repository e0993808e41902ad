/*
 * A failed ChangeableCatchable: both value getters rethrow the stored LoaderError, while
 * getChanges returns null instead of throwing.
 */
package com.mitefen.android.util.loader;

import android.util.SparseIntArray;

public class ChangeableCatchableException<V, T extends LoaderError> implements ChangeableCatchable<V, T> {

    public final T error;

    public ChangeableCatchableException(T error) {
        this.error = error;
    }

    @Override
    public V getChangedValue() throws T {
        throw error;
    }

    @Override
    public SparseIntArray getChanges() {
        // Callers must check for null here, since this call does not throw.
        return null;
    }

    @Override
    public V getValue() throws T {
        throw error;
    }
}
