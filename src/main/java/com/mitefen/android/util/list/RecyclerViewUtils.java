package com.mitefen.android.util.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Util methods for the RecyclerView base implementations
 */
@SuppressWarnings({"unused"})
public class RecyclerViewUtils {

	/**
	 *
	 * @param layoutManager
	 * @return first visible position or NO_POSITION
	 */
	public static int getFirstVisiblePosition(RecyclerView.LayoutManager layoutManager) {
		// Linear Layout Manager
		if (layoutManager instanceof LinearLayoutManager) {
			// This check also covers GridLayoutManager, which is a subclass of
			// LinearLayoutManager.
			return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
		}

		// Staggered Grid Layout Manager
		else if (layoutManager instanceof StaggeredGridLayoutManager) {
			final StaggeredGridLayoutManager castedLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			int[] results = new int[castedLayoutManager.getSpanCount()];
			results = castedLayoutManager.findFirstVisibleItemPositions(results);
			// Only the first span's result is used, not the other spans.
			return results[0];
		}

		// Default
		return RecyclerView.NO_POSITION;
	}

	/**
	 *
	 * @param layoutManager
	 * @return last visible position or NO_POSITION
	 */
	public static int getLastVisiblePosition(RecyclerView.LayoutManager layoutManager) {
		// Linear Layout Manager
		if (layoutManager instanceof LinearLayoutManager) {
			return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
		}

		// Staggered Grid Layout Manager
		else if (layoutManager instanceof StaggeredGridLayoutManager) {
			final StaggeredGridLayoutManager castedLayoutManager = (StaggeredGridLayoutManager) layoutManager;
			int[] results = new int[castedLayoutManager.getSpanCount()];
			results = castedLayoutManager.findLastVisibleItemPositions(results);
			// Only the last span's result is used.
			return results[results.length - 1];

		}

		// Default
		return RecyclerView.NO_POSITION;
	}

	/**
	 *
	 * @param layoutManager
	 * @param adapter
	 */
	public static void notifyVisibleItemsChanged(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter) {
		final int start = getFirstVisiblePosition(layoutManager);
		// NO_POSITION comes back for an empty list or an unsupported layout manager, and then
		// nothing is notified.
		if (start == RecyclerView.NO_POSITION) {
			return;
		}

		final int end = getLastVisiblePosition(layoutManager);
		if (end == RecyclerView.NO_POSITION) {
			return;
		}

		// Example: first 4 and last 9 notify 6 items starting at 4.
		adapter.notifyItemRangeChanged(start, end - start + 1);
	}
}
