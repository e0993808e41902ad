package com.mitefen.android.base;

/**
 * Callback for components that can refresh their own adapter.
 */
public interface AdapterNotifier
{
/**
 * Call this from your parent Activity or Fragment that's handling the callback.  This will prompt
 * that component to call notifyDataSetChanged() or something of the like on its adapter.
 */

void notifyAdapterOfChange();
}
