/*
 * Converts an autocomplete suggestion to a grocery list item and adds it to the grocery list model
 * fragment.
 */
package com.mitefen.android

import com.mitefen.android.grocerylist.model.GroceryListModelFragment
import com.mitefen.android.grocerylist.model.api.AutocompleteSuggestion

internal class GroceryListItemAdder(private val activity: HomescreenActivity, private val item: AutocompleteSuggestion): (GroceryListModelFragment) -> Unit {

    override fun invoke(fragment: GroceryListModelFragment) {
        // While the activity reports its app bar as expanded, the suggestion is dropped rather
        // than kept for later.
        if (!activity.appBarIsExpanded) {
            fragment.onItemAdded(item.toGroceryListItem())
        }
    }

}
