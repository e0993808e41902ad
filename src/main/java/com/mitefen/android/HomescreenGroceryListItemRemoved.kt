/*
 * Captures a sorted grocery list and one position and forwards both to onListItemRemoved of the
 * GroceryListViewFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.sort.SortedGroceryList
import com.mitefen.android.grocerylist.view.GroceryListViewFragment

internal class HomescreenGroceryListItemRemoved(
    private val groceryList: SortedGroceryList,
    private val position: Int
) : Function1<GroceryListViewFragment, Unit> {
    override fun invoke(it: GroceryListViewFragment) {
        it.onListItemRemoved(groceryList, position)
    }
}
