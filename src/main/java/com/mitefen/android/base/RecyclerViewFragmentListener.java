/*
 * Callback a list fragment uses to ask its host for data.
 */
package com.mitefen.android.base;

public interface RecyclerViewFragmentListener {
    void onListRequested(String whichList, int listId);
}
