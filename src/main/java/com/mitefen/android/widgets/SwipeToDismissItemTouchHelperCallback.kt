/*
 * An ItemTouchHelper callback that allows only horizontal swipes and passes the swiped row's
 * adapter position to the ItemTouchHelperAdapter. For rows that implement Swipeable, only
 * swipeableView is moved while swiping and reset afterwards, so the rest of the row stays in
 * place.
 */
package com.mitefen.android.widgets

import android.graphics.Canvas

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe left or right dismisses a row through [adapter]; rows are not dragged. A [Swipeable] row
 * moves only its swipeable view.
 */
class SwipeToDismissItemTouchHelperCallback(private val adapter: ItemTouchHelperAdapter) : ItemTouchHelper.Callback() {

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END)

    /**
     * With no drag flags there is nothing to move, so this reports that no move happened.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        adapter.onItemDismiss(viewHolder.adapterPosition)
    }

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
                             dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (viewHolder is Swipeable) {
            getDefaultUIUtil().onDraw(c, recyclerView, viewHolder.swipeableView, dX, dY, actionState, isCurrentlyActive)
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * This resets the same view that onChildDraw moved, so a reused Swipeable row does not keep
     * its offset.
     */
    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is Swipeable) {
            getDefaultUIUtil().clearView(viewHolder.swipeableView)
        } else {
            super.clearView(recyclerView, viewHolder)
        }
    }
}
