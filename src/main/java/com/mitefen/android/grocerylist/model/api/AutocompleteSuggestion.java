/*
 * Common shape of an autocomplete suggestion: id, name, sized image, and grocery item conversion.
 */
package com.mitefen.android.grocerylist.model.api;

import com.mitefen.android.util.ui.Photo;

public interface AutocompleteSuggestion {
    Long getId();
    String getName();
    Photo getImage(int width, int height);
    GroceryListItem toGroceryListItem();
}
