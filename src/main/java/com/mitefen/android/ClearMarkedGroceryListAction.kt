/*
 * Clears only the marked items on the grocery list model fragment when invoked.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.GroceryListModelFragment

internal object ClearMarkedGroceryListAction : (GroceryListModelFragment) -> Unit {

    override fun invoke(it: GroceryListModelFragment) {
        it.clearMarkedItems()
    }
}
