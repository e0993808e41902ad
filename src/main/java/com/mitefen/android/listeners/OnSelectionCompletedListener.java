/*
 * Callback that reports whether a selection step finished successfully.
 */
package com.mitefen.android.listeners;

public interface OnSelectionCompletedListener {
    public void onSelectionCompleted(boolean succeeded);
}
