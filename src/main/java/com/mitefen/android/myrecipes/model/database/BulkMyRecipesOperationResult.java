/*
 * Holds the recipes a bulk My Recipes operation handled, split into those that succeeded and those
 * that failed.
 */
package com.mitefen.android.myrecipes.model.database;

import com.mitefen.android.recipe.model.api.RecipeDetail;

import java.util.ArrayList;

class BulkMyRecipesOperationResult {
    public final ArrayList<RecipeDetail> successes;
    public final ArrayList<RecipeDetail> failures;

    public BulkMyRecipesOperationResult(ArrayList<RecipeDetail> successes, ArrayList<RecipeDetail> failures){
        this.successes = successes;
        this.failures = failures;
    }
}
