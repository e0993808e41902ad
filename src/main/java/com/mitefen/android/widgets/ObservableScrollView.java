/*
 * After the ScrollView's own handling, every scroll change is passed to the single listener set
 * with setOnScrollChangedListener, along with the view and the old position. Setting a listener
 * replaces the previous one. With no listener set, the view scrolls like a plain ScrollView.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener where it has scrolled to.
 */
public class ObservableScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY);
	}

	private OnScrollChangedListener listener;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		if (listener != null) {
			listener.onScrollChanged(this, x, y, oldX, oldY);
		}
	}
}
