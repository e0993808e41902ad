/*
 * Wraps a result whose getValue either returns it or throws error T.
 */
package com.mitefen.android.util.loader;

public interface Catchable<V, T extends Throwable> {
    V getValue() throws T;
}
