/*
 * Asks for more pages once the selected ViewPager page nears the end of the known item count. It
 * then holds off further requests until setTotalItemCount reports a larger total than the one last
 * seen.
 */
package com.mitefen.android.util.list;

import androidx.viewpager.widget.ViewPager;

public class EndlessViewPagingListener implements ViewPager.OnPageChangeListener {

	// Listener callback
	public final OnPagingEndReachedListener endReachedListener;
	public OnPagingStartReachedListener startReachedListener;

	// Tag
	public final String tag;
	public int previousTotal = 0;
	/**
	 * Starts true, so nothing fires until a selection sees the total exceed previousTotal, which
	 * begins at zero.
	 */
	public boolean loading = true;
	public int visibleEndThreshold = 10;
	public int visibleStartThreshold = 5;
	public int totalItemCount;

	public EndlessViewPagingListener(OnPagingEndReachedListener endReachedListener, String tag, int totalItemCount) {
		this.endReachedListener = endReachedListener;
		this.tag = tag;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (loading) {
			if (totalItemCount > previousTotal) {
				loading = false;
				previousTotal = totalItemCount;
			}
		}

		if (endReachedListener != null) {
			// With 30 items and the end threshold 10, this fires once position 20 or later is
			// selected.
			if (!loading && (totalItemCount - visibleEndThreshold) <= position) {
				endReachedListener.onPagingEndReached(tag);
				loading = true;
			}
			// While an end listener is set, the start listener is never checked.
			return;
		}

		// By default this fires for positions 0 to 5.
		if (!loading && startReachedListener != null && ((position - visibleStartThreshold) <= 0)) {
			startReachedListener.onPagingStartReached();
			loading = true;
		}
	}

	public void setTotalItemCount(int totalItemCount) {
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	public interface OnPagingEndReachedListener {
		void onPagingEndReached(String tag);
	}

	public interface OnPagingStartReachedListener {
		void onPagingStartReached();
	}
}
