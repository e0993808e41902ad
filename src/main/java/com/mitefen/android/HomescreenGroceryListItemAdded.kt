/*
 * Captures a sorted grocery list, one position and a scroll flag, and forwards all three unchanged
 * to onListItemAdded of the GroceryListViewFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.sort.SortedGroceryList
import com.mitefen.android.grocerylist.view.GroceryListViewFragment

internal class HomescreenGroceryListItemAdded(
    private val groceryList: SortedGroceryList,
    private val position: Int,
    private val scrollToPosition: Boolean
) : Function1<GroceryListViewFragment, Unit> {
    override fun invoke(it: GroceryListViewFragment) {
        it.onListItemAdded(groceryList, position, scrollToPosition)
    }
}
