package com.mitefen.android.util.loader;

import android.util.SparseIntArray;

/**
 * Defines a result that has two properties that can be caught:
 * an updated full model result and information about what changed.
 * @param <V>  The updated full model result type
 * @param <T> The thrown error type
 */
public interface ChangeableCatchable<V, T extends Throwable> extends Catchable<V, T> {
    V getChangedValue() throws T;
    /**
     * May be null, because the error implementation returns null instead of throwing.
     */
    SparseIntArray getChanges();
}
