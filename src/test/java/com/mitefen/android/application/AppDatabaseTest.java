/*
 * Writes rows into the app's Room database through its DAOs and the model classes' static helpers,
 * then reads them back through queries. The database is the one held by the running application,
 * fetched before each test. The folder tests link recipes to folders with MyRecipes.create, then
 * check folder counts, per-folder lists and a raw filter query built from compounded predicates'
 * SQL. Other tests cover grocery items, a downloaded recipe's nested ingredients and nutrition,
 * and a user snapshot updated by id.
 */
package com.mitefen.android.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.myrecipes.model.database.CategoryPredicate;
import com.mitefen.android.myrecipes.model.database.FolderPredicate;
import com.mitefen.android.myrecipes.model.database.MyRecipes;
import com.mitefen.android.myrecipes.model.database.MyRecipesDatabase;
import com.mitefen.android.myrecipes.model.database.Predicate;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.NutritionInfo;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.database.DatabaseUtils;

import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's Room database "myDB", written and read through its DAOs. */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    /**
     * This is the application's own instance, not one built in memory, so one test here can assert
     * its real name and schema version.
     */
    private AppDatabase db;

    @Before
    public void open() {
        db = MiteFenApplication.getINSTANCE().getAppDatabase();
    }

    /**
     * Builds a recipe marked as downloaded, with the category set through setCategory. The folder
     * check below that expects downloadedRecipeCount 2 uses two recipes built here.
     */
    private RecipeDetail recipe(int id, String title, String category) {
        RecipeDetail recipe = new RecipeDetail(id);
        recipe.title = title;
        recipe.setCategory(category);
        recipe.isDownloaded = true;
        return recipe;
    }

    @Test
    public void recipesSavedToFoldersAreFoundByMyRecipesQueries() {
        // Folders are inserted before any links. A folder's id is a string, but links are matched
        // by folder name, as the join on MyRecipes.folderName = MyFolders.name shows.
        Folder favorites = new Folder("Favorites");
        favorites.id = "12";
        Folder soups = new Folder("Soups");
        soups.id = "13";
        db.folderDao().insertFolder(favorites);
        db.folderDao().insertFolder(soups);
        RecipeDetail stew = recipe(42, "Bean stew", "Main Dish");
        RecipeDetail broth = recipe(43, "Miso broth", "Soups");
        // Each recipe is stored first, because getRecipesInFolder and the filter query join
        // MyRecipes to RecipeDetail by id.
        RecipeDetail.Companion.updateOrCreate(stew);
        RecipeDetail.Companion.updateOrCreate(broth);
        MyRecipes.create(favorites, stew);
        MyRecipes.create(soups, broth);
        // The broth is linked twice, which gives three link rows for two recipes. So the My
        // Recipes list counts 3, Favorites holds 2, and recipe 43 sits in two folders.
        MyRecipes.create(favorites, broth);

        List<RecipeDetail> inFavorites = db.recipeDetailsDao().getRecipesInFolder("Favorites");
        // The check fixes the order of Favorites as the stew then the broth, with id 42 first.
        assertEquals(Arrays.asList("Bean stew", "Miso broth"), Arrays.asList(inFavorites.get(0).title, inFavorites.get(1).title));
        assertEquals(42, inFavorites.get(0).id);
        assertEquals(3, db.recipeDetailsDao().getRecipesListForMyRecipes().size());
        assertEquals(2, db.folderDao().getFolderByName("Favorites").downloadedRecipeCount);
        assertEquals(2, db.folderDao().getFoldersContainingRecipe(43).size());
        assertEquals("Favorites", db.folderDao().getFoldersContainingRecipe(42).get(0).name);

        // The filter drawer's predicates, compounded, narrow the joined rows.
        Predicate filter = DatabaseUtils.compoundPredicates(new ArrayList<Predicate>(Arrays.asList(
                new CategoryPredicate("Soups"), new FolderPredicate(favorites))), "AND");
        // The WHERE clause is the compound predicate's SQL, and GROUP BY RecipeDetail.id keeps one
        // row per recipe. Soups category AND Favorites folder matches only the broth, 43, because
        // the stew is a Main Dish.
        List<MyRecipes> rows = db.myRecipesDao().getMyRecipesByFilters(new SimpleSQLiteQuery(
                "SELECT * FROM MyRecipes INNER JOIN RecipeDetail ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name WHERE "
                        + filter.toSql() + " GROUP BY RecipeDetail.id ORDER BY Title ASC"));
        assertEquals(1, rows.size());
        assertEquals(43, rows.get(0).recipeId);

        // Removing the broth from Favorites deletes that one link.
        MyRecipesDatabase.removeFromFolder(broth, favorites);
        // removeFromFolder drops only the Favorites link, so Favorites keeps the stew and Soups
        // still holds 43.
        assertEquals(1, db.recipeDetailsDao().getRecipesInFolder("Favorites").size());
        assertEquals(43, db.recipeDetailsDao().getRecipesInFolder("Soups").get(0).id);
    }

    @Test
    public void aFolderKnownOnlyByItsIdFiltersToItsStoredRecipes() {
        Folder soups = new Folder("Soups");
        soups.id = "13";
        db.folderDao().insertFolder(soups);
        RecipeDetail broth = recipe(43, "Miso broth", "Soups");
        RecipeDetail.Companion.updateOrCreate(broth);
        MyRecipes.create(soups, broth);
        // This Folder has only an id set and no name, yet its predicate must still match the row
        // linked to the folder stored as Soups with id 13.
        Folder byId = new Folder();
        byId.id = "13";
        // The query has no join, so the predicate SQL alone must select the MyRecipes row.
        List<MyRecipes> rows = db.myRecipesDao().getMyRecipesByFilters(new SimpleSQLiteQuery(
                "SELECT * FROM MyRecipes WHERE " + new FolderPredicate(byId).toSql()));
        assertEquals(1, rows.size());
        assertEquals(43, rows.get(0).recipeId);
    }

    @Test
    public void groceryListItemsAreStoredCheckedAndDeleted() {
        GroceryListItem milk = new GroceryListItem("milk");
        milk.department = "Dairy";
        GroceryListItem eggs = new GroceryListItem("eggs");
        // Only the eggs are checked, so the checked-items query returns just the eggs.
        eggs.isChecked = true;
        db.groceryListDao().insertGroceryListItem(milk);
        db.groceryListDao().insertGroceryListItem(eggs);

        // The open helper reports the file name myDB and schema version 593.
        assertEquals("myDB", db.getOpenHelper().getDatabaseName());
        assertEquals(593, db.getOpenHelper().getReadableDatabase().getVersion());
        assertEquals(2, db.groceryListDao().getGroceryListItems().size());
        assertEquals("eggs", db.groceryListDao().getCheckedGroceryListItems().get(0).name);
        // The lookup by milk's guid returns the row with the department set before the insert.
        assertEquals("Dairy", db.groceryListDao().getGroceryListItemById(milk.guid).department);

        // delete() is called on the item, not on the DAO, and afterwards only the milk remains.
        eggs.delete();
        assertEquals(Arrays.asList("milk"), names(db.groceryListDao().getGroceryListItems()));
    }

    /**
     * Maps items to their names so the remaining list can be compared as a whole.
     */
    private static List<String> names(List<GroceryListItem> items) {
        List<String> names = new ArrayList<>();
        for (GroceryListItem item : items) names.add(item.name);
        return names;
    }

    @Test
    public void downloadedRecipeDetailKeepsIngredientsAndNutrition() {
        RecipeDetail recipe = recipe(77, "Pancakes", "Breakfast");
        recipe.instructions = "Mix and fry.";
        recipe.servingUnit = "pancakes";
        // Servings are set from an int and read back as a double, hence 8.0 with zero tolerance.
        recipe.setServings(8);
        recipe.nutritionInfo = new NutritionInfo();
        recipe.nutritionInfo.totalCalories = 180.0;
        Ingredient flour = new Ingredient();
        flour.id = 5;
        flour.name = "flour";
        recipe.setIngredients(new ArrayList<>(Arrays.asList(flour)));
        // The recipe carries nested nutritionInfo and ingredients. The lookup by id 77 must return
        // both after the round trip through the database.
        RecipeDetail.Companion.updateOrCreate(recipe);

        RecipeDetail stored = RecipeDetail.Companion.findInDatabase(77);
        assertEquals("Mix and fry.", stored.instructions);
        assertEquals("pancakes", stored.servingUnit);
        assertEquals(8.0, stored.getServings(), 0);
        assertEquals(180.0, stored.nutritionInfo.totalCalories, 0);
        assertEquals("flour", stored.getRecipeIngredients().get(0).name);
    }

    @Test
    public void userSnapshotIsStoredAndUpdatedInPlace() {
        // Both calls use id 9 and differ only in last name. The lookup by id returns the later
        // last name and keeps the photo URL.
        UserSnapshot.Companion.updateOrCreate(new UserSnapshot(9, "ana_cooks", "Ana", "Cruz", "https://img/ana.jpg", null));
        UserSnapshot.Companion.updateOrCreate(new UserSnapshot(9, "ana_cooks", "Ana", "Silva", "https://img/ana.jpg", null));

        UserSnapshot stored = UserSnapshot.Companion.findInDatabase(9);
        assertEquals("Silva", stored.getLastName());
        assertEquals("https://img/ana.jpg", stored.getPhotoUrl());
        // The DAO's delete() takes no argument, and afterwards the lookup for id 9 returns null.
        db.userSnapshotDao().delete();
        assertTrue(UserSnapshot.Companion.findInDatabase(9) == null);
    }
}
