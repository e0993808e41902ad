/*
 * Gathers static helpers that read and write the local store of saved recipes, folders, images and
 * ingredients through the application's database DAOs, reached via
 * MiteFenApplication.getINSTANCE(). Recipes and folders are tied together by MyRecipes rows keyed
 * on recipe id and folder name. Renaming, removing or counting folder contents therefore works
 * through those rows and the folder's downloadedRecipeCount. Favorite and try-soon flags are
 * derived at read time from membership in the folders named "Favorites" and "Try". Some bulk
 * operations report progress and changes through broadcast intents sent on the application
 * instance.
 */
package com.mitefen.android.myrecipes.model.database;

import android.content.Intent;
import android.util.Log;

import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.recipe.model.api.Image;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.spotlight.model.api.RecipeTile;
import com.mitefen.android.spotlight.model.api.SocialRecipeTile;
import com.mitefen.android.spotlight.model.api.Tile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;

public class MyRecipesDatabase {

    public static RecipeDetail getRecipeDetail(int id) {
        return RecipeDetail.Companion.findInDatabase(id);
    }

    /**
     * Only recipe.id is used and the rest of the passed object is ignored; a null recipe throws
     * NullPointerException.
     */
    public static RecipeDetail getRecipeDetail(RecipeDetail recipe) {
        return RecipeDetail.Companion.findInDatabase(recipe.id);
    }

    public static RecipeDetail saveRecipe(RecipeDetail recipe) {
        return RecipeDetail.Companion.updateOrCreate(recipe);
    }

    /**
     * Null entries are skipped rather than saved, so the result can be shorter than the input, and
     * the saved copies keep the input order. Capacity is preset to the input size because that is
     * the most the result can hold.
     */
    public static ArrayList<RecipeDetail> saveRecipes(ArrayList<RecipeDetail> recipes) {
        ArrayList<RecipeDetail> savedRecipes = new ArrayList<>(recipes.size());
        for (RecipeDetail recipe : recipes) {
            if (recipe == null) {
                continue;
            }

            savedRecipes.add(saveRecipe(recipe));
        }

        return savedRecipes;
    }

    public static RecipeDetail saveDownloadedImages(RecipeDetail recipe, ArrayList<Image> images) {

        // With nothing to store, only the recipe's in-memory images are refreshed and
        // imagesDownloaded is left as it was.
        if (images == null || images.isEmpty()) {
            recipe.reloadImages();
            return recipe;
        } else {
            // Each image is tied to this recipe before saving, and the caller's list entry is
            // replaced with the saved copy, so the passed list is changed in place.
            for (int i = 0; i < images.size(); ++i) {
                Image image = images.get(i);
                image.recipeId = recipe.id;
                images.set(i, Image.updateOrCreate(image));
            }
            // The flag is set only after every image is stored, then written with the recipe row;
            // reloadImages runs after both writes.
            recipe.imagesDownloaded = true;
            MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().insertRecipeDetail(recipe);
            recipe.reloadImages();

            return recipe;
        }
    }

    public static void deleteImages(RecipeDetail recipe) {

        // Images without an id are skipped since there is no row key to delete by; the id is
        // turned into a string because deleteItemById takes one.
        for (Image image : recipe.getRecipeImages()) {
            if(!Objects.isNull(image.getId())) {
                MiteFenApplication.getINSTANCE().getAppDatabase().imageDao().deleteItemById(String.valueOf(image.getId()));
            }
        }
    }

    /**
     * Folders are matched by name, not id, so a folder whose name was changed in memory is looked
     * up under the new name.
     */
    public static Folder getFolder(Folder folder) {
        return Folder.findInDatabase(folder.name);
    }

    public static Folder getFolder(String folderName) {
        return Folder.findInDatabase(folderName);
    }

    public static RecipeDetail getFullRecipe(int recipeId) {
        // The special folders are found by these fixed names; if either is missing,
        // getRecipeWithFolderState does not compute the flags.
        Folder favoritesFolder = getFolder("Favorites");
        Folder trySoon = getFolder("Try");

        RecipeDetail recipeDetail = getRecipeWithFolderState(recipeId, favoritesFolder, trySoon);

        // A recipe that is not stored ends the method before any ingredient or image lookups.
        if (recipeDetail == null) {
            return null;
        }
        // Ingredients and images come from their own tables by recipe id and are wrapped in new
        // ArrayLists before being set on the recipe.
        List<Ingredient> ingredients = MiteFenApplication.getINSTANCE().getAppDatabase().ingredientDao().getIngredientsByRecipeId(recipeId);
        recipeDetail.setIngredients(new ArrayList<>(ingredients));

        List<Image> images = MiteFenApplication.getINSTANCE().getAppDatabase().imageDao().getImagesByRecipe(recipeId);
        recipeDetail.setImages(new ArrayList<>(images));

        return recipeDetail;
    }

    public static RecipeDetail getRecipeWithFolderState(int recipeId, Folder favorites, Folder trySoon) {

        RecipeDetail recipe = getRecipeDetail(recipeId);
        // Both folders must exist; if either is null the flags keep whatever value the loaded
        // recipe already has instead of being cleared.
        if (recipe != null
                && favorites != null
                && trySoon != null) {
            recipe.isFavorite = isInFolder(recipe, favorites);
            recipe.isTrySoon = isInFolder(recipe, trySoon);
        }

        return recipe;
    }

    public static ArrayList<RecipeDetail> saveRecipesToFolder(Folder folder,
                                                              ArrayList<RecipeDetail> recipes) {
        ArrayList<RecipeDetail> errorRecipes = new ArrayList<>();

        // Update any folder name changes
        folder = MyRecipesDatabase.saveFolder(folder, "");
        // The broadcast carries the name returned by saveFolder, not the one on the passed folder.
        MiteFenApplication.getINSTANCE().sendBroadcast(new Intent("UpdateFolderName").putExtra("folderName", folder.name));

        for (RecipeDetail originalRecipe : recipes) {

            // Null entries are skipped without advancing the progress counter, so progress can end
            // below the list size.
            if (originalRecipe == null) {
                continue;
            }

            RecipeDetail savedRecipe = saveRecipe(originalRecipe);
            // The shared progress counter grows by one per saved recipe, and each step is
            // announced with an UpdateProgress broadcast; for three non-null recipes it rises by
            // 3.
            MiteFenApplication.getINSTANCE().setCurrentProgress(MiteFenApplication.getINSTANCE().getCurrentProgress() + 1);
            MiteFenApplication.getINSTANCE().sendBroadcast(new Intent("UpdateProgress"));

            // The saved copy, not the caller's object, is linked to the folder; whenever
            // MyRecipes.create returns true, that saved copy is added to the returned list.
            if (MyRecipes.create(folder, savedRecipe)) {
                errorRecipes.add(savedRecipe);
            }
        }

        return errorRecipes;
    }

    /**
     * Each input, null included, yields exactly one transaction at the same position.
     */
    public static ArrayList<MyRecipesTransaction> removeFromFolder(ArrayList<RecipeDetail> recipes,
                                                                   Folder folder) {
        ArrayList<MyRecipesTransaction> transactions = new ArrayList<>();
        for (RecipeDetail recipe : recipes) {
            transactions.add(removeFromFolder(recipe, folder));
        }
        return transactions;
    }

    public static MyRecipesTransaction removeFromFolder(RecipeDetail recipe, Folder folder) {
        if (recipe == null
        || folder == null) {
            // Null input gives a transaction with no recipe or folder and a false flag. The
            // lookups below that find nothing return true instead, so callers can tell the two
            // cases apart.
            return new MyRecipesTransaction(null, null, false, 2);
        }

        // Both are re-read from the database, so the stored folder's count is decremented rather
        // than the caller's copy.
        recipe = RecipeDetail.Companion.findInDatabase(recipe.id);
        folder = Folder.findInDatabase(folder.name);
        if (recipe == null
                || folder == null) {
            return new MyRecipesTransaction(null, null, true, 2);
        }

        MyRecipes myRecipes = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().getMyRecipeByRecipeIdAndFolderName(recipe.id, folder.name);
        // No link row means there is nothing to remove, and this is still reported with a true
        // flag.
        if (myRecipes == null) {
            return new MyRecipesTransaction(recipe, folder, true, 2);
        } else {

            try {
                MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().deleteItemById(String.valueOf(myRecipes.getId()));
                // The folder is only rewritten after the delete succeeds. Any exception in this
                // block reports failure.
                --folder.downloadedRecipeCount;
                MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().insertFolder(folder);
                return new MyRecipesTransaction(recipe, folder, true, 2);
            } catch (Exception e) {
                return new MyRecipesTransaction(recipe, folder, false, 2);
            }
        }
    }
    /**
     * Folders are found by the recipe's id alone.
     */
    public static ArrayList<Folder> getFoldersContaining(RecipeDetail recipe) {
        Log.e("GET FOLDERS", "CONTAINING");
        return (ArrayList)MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().getFoldersContainingRecipe(recipe.id);
    }

    public static void removeIngredientsNotBelongingToRecipes() {
        MiteFenApplication.getINSTANCE().getAppDatabase().ingredientInfoDao().deleteIngredientsNotBelongingToRecipes();
    }


    /**
     * Each ingredient is stored one by one; the copies returned by updateOrCreate are discarded,
     * so the caller's list is not updated.
     */
    public static void saveIngredientsToDatabase(List<IngredientInfo> ingredients) {
        for(IngredientInfo is: ingredients) {
            IngredientInfo.updateOrCreate(is);
        }
    }
    /**************************************************************************
     * FOLDERS
     **************************************************************************/

    public static Folder getFirstFolderNotYetDownloaded() {
        return MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().getFirstFolderNotYetDownloaded();
    }

    /***************************************************************************
     * CLEAR ALL
     **************************************************************************/
    public static void clearAllMyRecipes() {
        // Empties every table listed here, user and snapshot tables included, not only the folder
        // links; nothing is reloaded afterwards.
        MiteFenApplication.getINSTANCE().getAppDatabase().ingredientDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().ingredientInfoDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().imageDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().recipeSnapshotDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().recipeInfoDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().nutritionInfoDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().userSnapshotDao().delete();
        MiteFenApplication.getINSTANCE().getAppDatabase().userDao().delete();
    }

    public static Folder onViewed(Folder folder) {
        // Stamps the current time and rewrites the whole row through the insert call; the same
        // object is returned with the new date.
        folder.lastViewedDate = DateTime.now();
        MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().insertFolder(folder);

        return folder;
    }

    public static RecipeDetail onViewed(RecipeDetail recipe) {
        recipe.lastViewedDate = DateTime.now();
        MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().insertRecipeDetail(recipe);

        return recipe;
    }

    public static ArrayList<Folder> saveFolders(List<Folder> folders) {
        ArrayList<Folder> newFolders = new ArrayList<>();
        for (Folder folder : folders) {
            // An empty new name means each folder keeps its current name.
            newFolders.add(Folder.updateOrCreate(folder, ""));
        }

        return newFolders;
    }

    public static Folder saveFolder(Folder folder, String newFolderName) {
        return Folder.updateOrCreate(folder, newFolderName);
    }

    public static void removeAllRecipes(Folder folder) {
        // Link rows are removed by folder name, then the count is reset to 0 and the folder row is
        // rewritten, so the folder itself remains.
        MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().deleteItemByFolder(folder.name);

        folder.downloadedRecipeCount = 0;
        MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().insertFolder(folder);
    }

    public static boolean removeFolder(Folder folder) {
        // Reserved folders are left untouched and false is returned; otherwise the links are
        // cleared before the folder row is deleted by id.
        if (folder.isReserved) {
            return false;
        }

        removeAllRecipes(folder);
        MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().deleteByFolderId(folder.id);
        return true;
    }

    public static ArrayList<RecipeDetail> getRecipesNotYetDownloaded() {
        return (ArrayList)MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipesNotYetDownloaded();
    }

    public static ArrayList<RecipeDetail> getRecipesWithImagesNotYetDownloaded() {
        return (ArrayList)MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipesWithImagesNotYetDownloaded();
    }

    public static int getFoldersNeedingDownloadCount() {
        return MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().getFoldersNeedingDownloadCount();
    }

    public static ArrayList<RecipeDetail> getRecipesInFolder(Folder folder) {

        ArrayList<Image> images = new ArrayList<>();

        Log.e("getRecipesInFolder", "-------------------------------->");
        String folderName = folder.name;

        // Single quotes are doubled before the name reaches the DAO, as SQL string literals
        // require; for example, Chef's Picks becomes Chef''s Picks.
        if (folderName.contains("'")) {
            folderName = folder.name.replace("'","''");
        }

        return (ArrayList)MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipesInFolder(folderName);
    }

    public static ArrayList<Folder> getFolders() {
        return (ArrayList)MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().getAllFolders();
    }

    public static ArrayList<RecipeDetail> getRecipes() {
        return (ArrayList)MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getAllRecipes();
    }


    public static boolean existsInMyRecipes(RecipeDetail recipe) {

        // The recipe must first exist by id; only then is a MyRecipes row for that id, in any
        // folder, looked for.
        RecipeSnapshot snapshot = RecipeDetail.Companion.findInDatabase(recipe.id);
        if (snapshot == null) {
            return false;
        }

        return MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().myRecipeExists(snapshot.id) != null;
    }

    /**
     * Membership means a MyRecipes row that matches both the recipe id and the folder name.
     */
    public static boolean isInFolder(RecipeDetail recipe, Folder folder) {
        return MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().getMyRecipeByRecipeIdAndFolderName(recipe.id, folder.name) != null;
    }

    /**
     * Flags are recomputed from the database for each recipe tile and copied onto the tile's
     * RecipeInfo in place, and only tiles whose flags changed are returned. For example, a tile
     * showing isFavorite false whose recipe now has a Favorites link is set to true and added.
     */
    public static ArrayList<Tile> updateTiles(ArrayList<Tile> tiles) {
        ArrayList<Tile> needRefresh = new ArrayList<>();
        Folder favorites = getFolder("Favorites");
        Folder trySoon = getFolder("Try");

        for (int i = 0; i < tiles.size(); ++i) {
            Tile tile = tiles.get(i);
            RecipeInfo recipe;

            if (tile instanceof RecipeTile) {
                recipe = ((RecipeTile) tile).recipeInfo;
            } else if (tile instanceof SocialRecipeTile) {
                recipe = ((SocialRecipeTile) tile).recipeInfo;
            } else {
                // Other tile types carry no recipe and are skipped.
                continue;
            }

            if (recipe == null) {
                continue;
            }

            // A recipe that is not stored locally comes back null and leaves its tile unchanged.
            RecipeInfo updated = getRecipeWithFolderState(recipe.id, favorites, trySoon);
            if (updated != null
                    && (updated.isFavorite != recipe.isFavorite
                    || updated.isTrySoon != recipe.isTrySoon)) {
                recipe.isFavorite = updated.isFavorite;
                recipe.isTrySoon = updated.isTrySoon;

                needRefresh.add(tile);
            }
        }
        return needRefresh;
    }

    public static void renameFolderOnDevice(Folder folder, String newFolderName) {
        // The folder's recipes are stored by folder name, so they move to the new name with it.
        List<MyRecipes> inFolder = MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().getMyRecipesByFolderName(folder.name);
        folder = saveFolder(folder, newFolderName);
        for (MyRecipes myRecipe : inFolder) {
            // Each link is rewritten through insertMyRecipe with the name that saveFolder
            // returned.
            myRecipe.folderName = folder.name;
            MiteFenApplication.getINSTANCE().getAppDatabase().myRecipesDao().insertMyRecipe(myRecipe);
        }

        // The renamed folder is announced first, followed by a general folder refresh.
        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesJobIntentService.MyRecipesIntentBuilder("RenamedFolder")
                .setFolder(folder).build());
        MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesJobIntentService.MyRecipesIntentBuilder("RefreshFolders").build());
    }
}
