package com.mitefen.android

import com.mitefen.android.grocerylist.model.GroceryListModelFragment

/**
 * Executes a request on [GroceryListModelFragment] to sort
 * the grocery list by the given sort order.
 */
internal class OnSortOrderChanged(
    private val sortOrder: Int
) : (GroceryListModelFragment) -> Unit {
    /**
     * Passes the Int sort order through unchecked; the fragment gives each value its meaning.
     */
    override fun invoke(fragment: GroceryListModelFragment) = fragment.sortGroceryList(sortOrder)
}
