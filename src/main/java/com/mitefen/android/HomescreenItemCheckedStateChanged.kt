/*
 * Carries one grocery item and passes it to onItemCheckedStateChanged of the
 * GroceryListModelFragment it is invoked with.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.GroceryListModelFragment
import com.mitefen.android.grocerylist.model.api.GroceryListItem

internal class HomescreenItemCheckedStateChanged(private val item: GroceryListItem) : Function1<GroceryListModelFragment, Unit> {
    override fun invoke(it: GroceryListModelFragment) {
        it.onItemCheckedStateChanged(item)
    }
}
