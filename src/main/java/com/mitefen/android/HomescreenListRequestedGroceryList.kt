/*
 * Stateless singleton that calls getGroceryList on the GroceryListModelFragment it is invoked
 * with.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.GroceryListModelFragment

internal object HomescreenListRequestedGroceryList : Function1<GroceryListModelFragment, Unit> {
    override fun invoke(it: GroceryListModelFragment) {
        it.getGroceryList()
    }
}
