package com.mitefen.android.util.list;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Helper class that extends {@link RecyclerView.OnScrollListener} and triggers a callback when
 * the user has reached the end or the start of the list
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {

	// Listener callback
	public final OnEndReachedListener endReachedListener;
	/**
	 * Both fields can be replaced through setters. canScrollListener must be non-null whenever
	 * onScrolled runs, because the start and end checks call it directly.
	 */
	public OnStartReachedListener startReachedListener;
	public CanScrollListener canScrollListener;

	// Tag
	public final String tag;

	// Busy flag
	public boolean loading = false;

	// Threshold
	public int startThreshold = -1;

	public EndlessScrollListener(OnEndReachedListener endReachedListener, OnStartReachedListener startReachedListener, String tag, CanScrollListener canScrollListener) {
		this.endReachedListener = endReachedListener;
		this.startReachedListener = startReachedListener;
		this.canScrollListener = canScrollListener;
		this.tag = tag;
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		super.onScrolled(view, dx, dy);

		// An API call is not busy loading
		if (!loading) {

			// Scrolling down, and has reached the end of list
			if (dy > 0 && isAtEndOfList()) {

				// With no end listener this returns without setting loading, so the start check is
				// also skipped for this scroll event.
				if (endReachedListener == null) return;

				loading = true;
				endReachedListener.onEndReached(tag);

				// Scrolled up and has reached the start of list or has reached the start
				// threshold.
			} else if ((dy <= 0 && isAtStartOfList() || (dy <= 0 && hasStartThreshold()) && RecyclerViewUtils.getFirstVisiblePosition(view.getLayoutManager()) < startThreshold)) {

				// This branch runs when dy <= 0 and either the list is at the top, or a positive
				// threshold is set and the first visible position is below it. dy == 0 also
				// counts, which RecyclerView passes after a layout pass.
				if (startReachedListener == null) return;

				loading = true;
				startReachedListener.onStartReached(tag);
			}
		}
	}

	/**
	 * isAtStartOfList
	 * @return true if the list can no longer scroll up
	 */
	public final boolean isAtStartOfList() {
		// A direction of -1 asks about scrolling up, so false means the list is at the top.
		return !canScrollListener.canScrollVertically(-1);
	}

	/**
	 * isAtEndOfList
	 * @return true if the list can no longer scroll down
	 */
	public final boolean isAtEndOfList() {
		return !canScrollListener.canScrollVertically(1);
	}

	/**
	 * setStartReachedListener
	 */
	public void setStartReachedListener(OnStartReachedListener startReachedListener) {
		this.startReachedListener = startReachedListener;
	}

	/**
	 * setCanScrollListener
	 */
	public void setCanScrollListener(CanScrollListener canScrollListener) {
		this.canScrollListener = canScrollListener;
	}

	/**
	 * setStartThreshold
	 */
	public void setStartThreshold(int position) {
		this.startThreshold = position;
	}

	/**
	 * hasStartThreshold
	 * @return true if a start threshold is set
	 */
	public final boolean hasStartThreshold() {
		// Only positive values count, so the default -1 and 0 both turn the threshold check off.
		return startThreshold > 0;
	}

	/**
	 * reset the state
	 */
	public void reset() {
		// Call this once the requested load has finished. Until then, onScrolled fires no more
		// callbacks.
		loading = false;
	}

	//================================================================/
	// Listeners
	//================================================================/

	/**
	 * OnEndReachedListener
	 */
	public interface OnEndReachedListener {
		void onEndReached(String tag);
	}

	/**
	 * OnStartReachedListener
	 */
	public interface OnStartReachedListener {
		void onStartReached(String tag);
	}

	public interface CanScrollListener {
		boolean canScrollVertically(int dir);
	}
}
