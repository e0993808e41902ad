/*
 * Callback for a refresh request, carrying a string tag.
 */
package com.mitefen.android.util.list;

public interface OnRefreshListener {
	void onRefresh(String tag);
}
