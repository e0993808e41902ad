/*
 * Lets a GroceryListModelFragment reload its grocery list when this object is invoked as a
 * function.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.GroceryListModelFragment

internal object OnRefreshGroceryList : (GroceryListModelFragment) -> Unit {
    override fun invoke(fragment: GroceryListModelFragment) = fragment.refreshGroceryList()
}
