/*
 * Callback for clicking a recipe collection or sharing it, each given that collection.
 */
package com.mitefen.android.util.list;

import com.mitefen.android.search.model.api.RecipeCollection;

public interface OnRecipeCollectionClickedListener {
	void onRecipeCollectionClicked(RecipeCollection recipeCollection);

	void onShareCollectionClicked(RecipeCollection recipeCollection);
}
