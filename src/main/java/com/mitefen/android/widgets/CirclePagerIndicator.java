/*
 * Hides the page dots, by skipping drawing, when the attached pager has one page or none.
 */
package com.mitefen.android.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

public class CirclePagerIndicator extends CirclePageIndicator
{
	public ViewPager viewPager;

	public CirclePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view)
	{
		super.setViewPager(view);
		this.viewPager = view;
	}

	@Override
	public void onDraw(Canvas canvas) {

		// Before any pager is attached the dots are drawn as usual; once a pager is attached, its
		// adapter must be set before the first draw.
		if (viewPager == null || viewPager.getAdapter().getCount() > 1)
		{
			super.onDraw(canvas);
		}
	}
}
