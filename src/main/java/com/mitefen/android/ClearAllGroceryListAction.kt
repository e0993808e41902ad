/*
 * Clears the whole grocery list on the grocery list model fragment when invoked.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.GroceryListModelFragment

internal object ClearAllGroceryListAction : (GroceryListModelFragment) -> Unit {

    override fun invoke(it: GroceryListModelFragment) {
        it.clearList()
    }
}
