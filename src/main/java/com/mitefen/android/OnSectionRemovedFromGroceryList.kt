package com.mitefen.android

import com.mitefen.android.grocerylist.model.GroceryListModelFragment
import com.mitefen.android.grocerylist.model.api.GroceryListItem
import com.mitefen.android.util.list.Section

/**
 * Executes a request on [GroceryListModelFragment] to remove a section
 * from the grocery list.
 */
internal class OnSectionRemovedFromGroceryList(
    private val section: Section<GroceryListItem>
) : (GroceryListModelFragment) -> Unit {
    /**
     * The section is bound at construction, so the request can be queued and run later against
     * whichever model fragment is given.
     */
    override fun invoke(fragment: GroceryListModelFragment) = fragment.onSectionRemoved(section)
}
