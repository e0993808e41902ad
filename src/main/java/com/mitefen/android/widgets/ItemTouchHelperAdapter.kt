package com.mitefen.android.widgets

/**
 * An adapter whose rows can be swiped away.
 */
interface ItemTouchHelperAdapter {
    fun onItemDismiss(position: Int)
}
