/*
 * A RecyclerView LinearLayoutManager that keeps the usual vertical or horizontal layout but
 * reports no support for predictive item animations.
 */
package com.mitefen.android.util.list;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 *
 * LinearLayoutManager without predictive item animations
 *
 */
public class NoPredictiveAnimationsLinearLayoutManager extends LinearLayoutManager {
	public NoPredictiveAnimationsLinearLayoutManager(Context context) {
		super(context);
	}

	public NoPredictiveAnimationsLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		// With false here, RecyclerView runs no predictive pre-layout pass, so items entering from
		// off screen are not animated in.
		return false;
	}
}
