package com.mitefen.android.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView whose picture is trimmed to the view (centre crop) and which can take
 * its height from its width, at the picture's aspect ratio (setScaleHeight), for tiles in rows.
 */
public class TrimmableNetworkImageView extends NetworkImageView {

	private boolean scaleHeight;

	public TrimmableNetworkImageView(Context context) {
		this(context, null);
	}

	public TrimmableNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrimmableNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.CENTER_CROP);
	}

	/** When set, the view is as high as its width gives at the picture's aspect ratio. */
	public void setScaleHeight(boolean scaleHeight) {
		this.scaleHeight = scaleHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable d = getDrawable();
		if (scaleHeight && d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int width = getMeasuredWidth();
			int height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		}
	}
}
