/*
 * Captures a sorted grocery list and a sort order and passes both to the GroceryListViewFragment
 * it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.sort.SortedGroceryList
import com.mitefen.android.grocerylist.view.GroceryListViewFragment

internal class HomescreenGroceryListChanged(
    private val groceryList: SortedGroceryList,
    private val sortOrder: Int
) : Function1<GroceryListViewFragment, Unit> {
    override fun invoke(fragment: GroceryListViewFragment) {
        fragment.onListChanged(groceryList)
        // The fragment gets the list first, then the sort order.
        fragment.onSortOrderChanged(sortOrder)
    }
}
