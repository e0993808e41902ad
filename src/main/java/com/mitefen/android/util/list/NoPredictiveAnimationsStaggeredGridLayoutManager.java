/*
 * Staggered grid layout manager that reports no support for predictive item animations, so
 * RecyclerView skips the pre-layout pass those animations need.
 */
package com.mitefen.android.util.list;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 *
 * StaggeredGridLayoutManager without predictive item animations
 *
 */
public class NoPredictiveAnimationsStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
	public NoPredictiveAnimationsStaggeredGridLayoutManager(int columnCount, int orientation) {
		super(columnCount, orientation);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}
}
