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
			// The smallest result over all spans is used.
			int first = RecyclerView.NO_POSITION;
			for (int position : results) {
				if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
					first = position;
				}
			}
			return first;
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
			// The largest result over all spans is used.
			int last = RecyclerView.NO_POSITION;
			for (int position : results) {
				last = Math.max(last, position);
			}
			return last;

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
