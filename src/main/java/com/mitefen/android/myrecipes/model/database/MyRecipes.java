/*
 * Room entity linking a recipe id to a folder by folder name, with its DAO and a create routine
 * that adds such a link. create checks for an existing link, reloads the recipe and folder rows,
 * inserts the link, raises the folder's downloaded count and broadcasts when the recipe was not in
 * any folder before. Parceling carries only the recipe id and folder name.
 */
package com.mitefen.android.myrecipes.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Dao;
import androidx.room.Entity;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.PrimaryKey;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.mitefen.android.application.AppDatabase;
import com.mitefen.android.application.MiteFenApplication;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.recipe.model.api.RecipeDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

@Entity(
        tableName = "MyRecipes"
)
public class MyRecipes  implements Parcelable {
    /**
     * Left at 0 by the constructors, so Room assigns a new value on insert.
     */
    public @PrimaryKey(autoGenerate = true) int id;
    public int recipeId;
    public String folderName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecipeId() {
        return recipeId;
    }

    public void setRecipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    /**
     * Copies only the recipe id and folder name; both arguments must be non-null.
     */
    public MyRecipes(Folder folder, RecipeDetail recipeDetail){
        this.recipeId = recipeDetail.id;
        this.folderName = folder.name;
    }

    public MyRecipes(){

    }

    public static boolean create(Folder folder, RecipeDetail recipe) {
        // Checked before the insert, since afterwards the recipe would always be found and the
        // broadcast below would never fire.
        boolean isNewRecipe = !MyRecipesDatabase.existsInMyRecipes(recipe);
        AppDatabase appDatabase = MiteFenApplication.getINSTANCE().getAppDatabase();
        Objects.requireNonNull(appDatabase);
        // Verify that a MyRecipes entry doesn't already exist
        MyRecipes recipesEntry = appDatabase.myRecipesDao().getMyRecipeByRecipeIdAndFolderName(recipe.id, folder.name);
        if (recipesEntry == null)
        {
            // Reloads the stored recipe and folder so the insert and the count update use database
            // values; requireNonNull throws NullPointerException when either row is missing.
            recipe = MiteFenApplication.getINSTANCE().getAppDatabase().recipeDetailsDao().getRecipeDetailById(recipe.id);
            Objects.requireNonNull(recipe);

            folder = MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().getFolderById(folder.id);
            Objects.requireNonNull(folder);

            MyRecipes myRecipes = new MyRecipes(folder, recipe);
            AppDatabase insertDatabase = MiteFenApplication.getINSTANCE().getAppDatabase();
            Objects.requireNonNull(insertDatabase);
            insertDatabase.myRecipesDao().insertMyRecipe(myRecipes);

            // The count goes up by one per link actually inserted; the pair check above keeps a
            // repeated call from counting twice.
            folder.downloadedRecipeCount++;

            MiteFenApplication.getINSTANCE().getAppDatabase().folderDao().insertFolder(folder);

            // New recipe detected, announce it via broadcast.
            if(isNewRecipe){
                ArrayList<RecipeDetail> recipeDetails = new ArrayList<>();
                recipeDetails.add(recipe);
                MiteFenApplication.getINSTANCE().sendBroadcast(new MyRecipesJobIntentService.MyRecipesIntentBuilder("AddedRecipesToMyRecipes").setRecipes(recipeDetails).build());
                Timber.e("Added new recipe to My Recipes table.");
            }
            return true;
        }
        // Reached when the recipe is already in this folder, so nothing is written.
        return false;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recipeId);
        dest.writeString(this.folderName);
    }

    /**
     * Reads in writeToParcel's order. id is not parceled, so a restored object has id 0.
     */
    public MyRecipes(Parcel in) {
        recipeId = in.readInt();
        folderName = in.readString();
    }

    public static final Parcelable.Creator<MyRecipes> CREATOR = new Parcelable.Creator<MyRecipes>() {
        public MyRecipes createFromParcel(Parcel in) {
            return new MyRecipes(in);
        }

        public MyRecipes[] newArray(int size) {
            return new MyRecipes[size];
        }
    };

    /**
     * Extends DatabaseDao so DatabaseQuery can run filtered reads through getResults.
     */
    @Dao
    public interface MyRecipesDao extends DatabaseQuery.DatabaseDao<MyRecipes>{
        @RawQuery
        List<MyRecipes> getMyRecipesByFilters(SupportSQLiteQuery query);

        @Query("SELECT * FROM MyRecipes WHERE recipeId = :recipeId AND folderName = :folderName LIMIT 1")
        MyRecipes getMyRecipeByRecipeIdAndFolderName(int recipeId, String folderName);

        /**
         * On a conflicting key the existing row is replaced rather than the insert failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insertMyRecipe(MyRecipes recipes);

        @Query("DELETE FROM MyRecipes")
        void delete();

        @Query("SELECT COUNT(*) FROM MyRecipes")
        int getMyRecipesCount();

        @Query("DELETE FROM MyRecipes where id = :id")
        public void deleteItemById(String id);

        @Query("DELETE FROM MyRecipes where folderName = :folderName")
        public void deleteItemByFolder(String folderName);

        /**
         * Returns any one row for the recipe, from any folder, or null when it is in none.
         */
        @Query("SELECT * FROM MyRecipes WHERE recipeId = :recipeId LIMIT 1")
        MyRecipes myRecipeExists(int recipeId);

        @Query("SELECT * FROM MyRecipes WHERE folderName = :folderName")
        List<MyRecipes> getMyRecipesByFolderName(String folderName);
    }
}
