/*
 * A successful ChangeableCatchable holding a full value, a changed value and a SparseIntArray of
 * changes, each returned exactly as passed in; no getter throws.
 */
package com.mitefen.android.util.loader;

import android.util.SparseIntArray;

public class ChangeableCatchableListValue<V, T extends Throwable> implements ChangeableCatchable<V, T> {

    public final V value;
    public final SparseIntArray changes;
    public final V changedValue;

    /**
     * The argument order is value, changedValue, changes, which differs from the field order.
     */
    public ChangeableCatchableListValue(V value, V changedValue, SparseIntArray changes) {
        this.value = value;
        this.changes = changes;
        this.changedValue = changedValue;
    }

    @Override
    public V getChangedValue() throws T {
        return changedValue;
    }

    @Override
    public V getValue() throws T {
        return value;
    }

    @Override
    public SparseIntArray getChanges() {
        return changes;
    }
}
