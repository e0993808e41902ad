/*
 * Callback for the actions on a recipe: opening, favoriting, try-soon and sharing, plus the
 * inherited user click.
 */
package com.mitefen.android.util.list;

import com.mitefen.android.recipe.model.api.RecipeInfo;

/**
 * OnRecipeActionsClickListener
 */
public interface OnRecipeActionsClickListener extends OnUserClickedListener {
	void onRecipeClicked(RecipeInfo recipe);
	void onFavoriteClicked(RecipeInfo recipe);
	void onTrySoonClicked(RecipeInfo recipe);
	void onShareRecipeClicked(RecipeInfo recipe);
}
