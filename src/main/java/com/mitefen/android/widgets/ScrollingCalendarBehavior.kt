package com.mitefen.android.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * Set on the collapsing toolbar that holds the meal plan calendar. It takes no part in nested
 * scrolling, so scrolling the list below neither opens nor closes the calendar; only the
 * calendar toggle expands and collapses the app bar.
 */
class ScrollingCalendarBehavior(context: Context, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View,
                                     target: View, axes: Int, type: Int): Boolean = false
}
