/*
 * Captures a sorted grocery list, a start index, an item count and a scroll flag, then forwards
 * all four in that order to onListItemsAdded of the invoked fragment.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.sort.SortedGroceryList
import com.mitefen.android.grocerylist.view.GroceryListViewFragment

internal class HomescreenGroceryListItemsAdded(
    private val groceryList: SortedGroceryList,
    private val startIndex: Int,
    private val itemCount: Int,
    private val scrollToPosition: Boolean
) : Function1<GroceryListViewFragment, Unit> {
    override fun invoke(it: GroceryListViewFragment) {
        it.onListItemsAdded(groceryList, startIndex, itemCount, scrollToPosition)
    }
}
