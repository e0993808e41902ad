package com.mitefen.android.widgets

import android.view.View

/**
 * A list row whose [swipeableView] moves when the row is swiped, instead of the whole item view.
 */
interface Swipeable {
    val swipeableView: View
}
