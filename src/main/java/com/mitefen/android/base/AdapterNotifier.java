package com.mitefen.android.base;

/**
 * Package-private callback for components that can refresh their own adapter.
 */
interface AdapterNotifier
{
/**
 * Call this from your parent Activity or Fragment that's handling the callback.  This will prompt
 * that component to call notifyDataSetChanged() or something of the like on its adapter.
 */

void notifyAdapterOfChange();
}
