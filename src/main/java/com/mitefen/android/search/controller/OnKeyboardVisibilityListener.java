/*
 * Callback taking a boolean that reports keyboard visibility when it changes.
 */
package com.mitefen.android.search.controller;

public interface OnKeyboardVisibilityListener
{
    void onKeyboardVisibilityChanged(boolean visibility);
}
