/*
 * Declares a single call, loadMore, which takes no arguments and returns nothing.
 */
package com.mitefen.android.util.loader;

public interface Pageable {
    void loadMore();
}
