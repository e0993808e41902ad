/*
 * Captures a sorted grocery list, a position and an item count, then forwards all three in that
 * order to onListItemsRemoved of the GroceryListViewFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.sort.SortedGroceryList
import com.mitefen.android.grocerylist.view.GroceryListViewFragment

internal class HomescreenGroceryListItemsRemoved(
    private val groceryList: SortedGroceryList,
    private val position: Int,
    private val itemCount: Int
) : Function1<GroceryListViewFragment, Unit> {
    override fun invoke(it: GroceryListViewFragment) {
        it.onListItemsRemoved(groceryList, position, itemCount)
    }
}
