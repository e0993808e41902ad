package com.mitefen.android.myrecipes.model.database;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.recipe.model.api.RecipeDetail;

/**
 * Result of a My Recipes operation on a recipe or folder.
 */
public class MyRecipesTransaction {
    public RecipeDetail recipeDetail;
    public final boolean success;
    public Folder folder;
    public final int transactionType;

    public MyRecipesTransaction(RecipeDetail transactedRecipe, Folder transactedFolder, boolean success, int transactionType) {
        this.recipeDetail = transactedRecipe;
        this.folder = transactedFolder;
        this.success = success;
        this.transactionType = transactionType;
    }

    public RecipeDetail getRecipeDetail() {
        return recipeDetail;
    }

    //Returns true if the operation was successful
    public boolean wasSuccessful() {
        return success;
    }

    //Returns true if the operation corresponding to this transaction modified the database or existing/new rows in it
    public boolean myRecipesModifiedByTransaction() {
        // With no recipe attached, the transaction always counts as a modification.
        if (recipeDetail == null) {
            return true;
        }
        switch (transactionType) {
            // Type 2 counts as a modification when the recipe is no longer in My Recipes.
            case 2:
                return !MyRecipesDatabase.existsInMyRecipes(recipeDetail);
            // Type 1 counts as a modification when the recipe is now stored. Any other type
            // returns false.
            case 1:
                // This queries the database directly on the caller's thread.
                final MyRecipes savedRecipe = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().myRecipeExists(recipeDetail.id);
                return savedRecipe != null;
            default:
                return false;
        }
    }
}
