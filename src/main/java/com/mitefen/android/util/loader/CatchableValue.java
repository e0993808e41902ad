/*
 * Holds a value that getValue returns unchanged; the declared error T is never thrown.
 */
package com.mitefen.android.util.loader;

public class CatchableValue<V, T extends Throwable> implements Catchable<V, T> {
    public final V value;

    public CatchableValue(V value) {
        this.value = value;
    }

    @Override
    public V getValue() {
        return value;
    }
}
