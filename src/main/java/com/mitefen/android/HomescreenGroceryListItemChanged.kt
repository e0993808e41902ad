/*
 * Captures a sorted grocery list and one position and forwards both to onListItemChanged of the
 * GroceryListViewFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.sort.SortedGroceryList
import com.mitefen.android.grocerylist.view.GroceryListViewFragment

internal class HomescreenGroceryListItemChanged(
    private val groceryList: SortedGroceryList,
    private val position: Int
) : Function1<GroceryListViewFragment, Unit> {
    override fun invoke(it: GroceryListViewFragment) {
        it.onListItemChanged(groceryList, position)
    }
}
