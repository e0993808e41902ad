package com.mitefen.android.util.list;

/**
 * Lets you receive callbacks for different element selections
 *
 * @param <T>
 */
public interface OnSelectionChangeListener<T> {

	/**
	 * @param item
	 * @param selected
	 * @param count
	 */
	void onItemSelectionChanged(T item, boolean selected, int count);
}
