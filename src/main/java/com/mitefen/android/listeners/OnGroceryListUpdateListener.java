/*
 * Callback contract for telling a listener that the grocery list has changed.
 */
package com.mitefen.android.listeners;

public interface OnGroceryListUpdateListener {
	public void listUpdated();
}
