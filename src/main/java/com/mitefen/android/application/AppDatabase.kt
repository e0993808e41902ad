/*
 * Defines the app's Room database over recipe, folder, ingredient, image, video, grocery list,
 * user and nutrition entities, and exposes one DAO accessor per entity. The companion object
 * builds a single shared instance on first request and returns that same instance on every later
 * call.
 */
package com.mitefen.android.application

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.mitefen.android.grocerylist.model.api.GroceryListItem
import com.mitefen.android.myrecipes.model.api.Folder
import com.mitefen.android.myrecipes.model.database.MyRecipes
import com.mitefen.android.recipe.model.api.Image
import com.mitefen.android.recipe.model.api.Ingredient
import com.mitefen.android.recipe.model.api.IngredientInfo
import com.mitefen.android.recipe.model.api.NutritionInfo
import com.mitefen.android.recipe.model.api.RecipeDetail
import com.mitefen.android.recipe.model.api.RecipeInfo
import com.mitefen.android.recipe.model.api.RecipeSnapshot
import com.mitefen.android.recipe.model.api.RecipeVideo
import com.mitefen.android.social.User
import com.mitefen.android.social.UserSnapshot
import com.mitefen.android.social.UserSnapshotDao

/**
 * With exportSchema false, no schema file is written, and fallbackToDestructiveMigration means a
 * version change without a registered migration drops and recreates tables, losing stored rows.
 */
@Database(
    entities=[
        RecipeInfo::class,
        RecipeSnapshot::class,
        RecipeDetail::class,
        Folder::class,
        MyRecipes::class,
        Ingredient::class,
        IngredientInfo::class,
        Image::class,
        RecipeVideo::class,
        GroceryListItem::class,
        User::class,
        UserSnapshot::class,
        NutritionInfo::class],
    version=593,
    exportSchema = false)
/**
 * Room generates the concrete subclass, so each abstract accessor is implemented by generated
 * code.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun recipeInfoDao(): RecipeInfo.RecipeInfoDao
    abstract fun recipeSnapshotDao(): RecipeSnapshot.RecipeSnapshotDao
    abstract fun recipeDetailsDao(): RecipeDetail.RecipeDetailDao
    abstract fun folderDao(): Folder.FolderDao
    abstract fun myRecipesDao(): MyRecipes.MyRecipesDao
    abstract fun ingredientDao(): Ingredient.IngredientDao
    abstract fun ingredientInfoDao(): IngredientInfo.IngredientInfoDao
    abstract fun imageDao(): Image.ImageDao
    abstract fun recipeVideoDao(): RecipeVideo.RecipeVideoDao
    abstract fun groceryListDao(): GroceryListItem.GroceryListDao
    abstract fun userDao(): User.UserDao
    abstract fun userSnapshotDao(): UserSnapshotDao
    abstract fun nutritionInfoDao(): NutritionInfo.NutritionInfoDao

    companion object {
        /**
         * Volatile makes a write to INSTANCE by one thread visible to others reading it in the
         * unlocked check.
         */
        @Volatile
        var INSTANCE: AppDatabase? = null

        fun getAppDataBase(context: Context): AppDatabase? {
            if (INSTANCE == null){
                synchronized(AppDatabase::class){
                    // The second null check inside the lock stops two threads that both passed the
                    // first check from building two databases.
                    if (INSTANCE == null) INSTANCE = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "myDB")
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build()
                }
            }
            return INSTANCE
        }

    }
}
