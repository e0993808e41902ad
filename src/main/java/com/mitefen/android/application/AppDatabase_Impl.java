/*
 * Room's implementation of AppDatabase declares thirteen tables, checks them when the file is
 * opened and builds one DAO implementation per accessor on first use. createOpenHelper wraps a
 * delegate in a RoomOpenHelper. On a new file it runs createAllTables, on a version change it runs
 * the migration hooks, and on each open it runs onValidateSchema, which compares the stored tables
 * with the declared columns. onOpen then keeps the database and binds invalidation tracking to it.
 * The same table names appear in the create and drop statements, the validation blocks, the
 * invalidation tracker and clearAllTables, so a change to one table must be made in all of them.
 */
package com.mitefen.android.application;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mitefen.android.grocerylist.model.api.GroceryListItem;
import com.mitefen.android.grocerylist.model.api.GroceryListItem_GroceryListDao_Impl;
import com.mitefen.android.myrecipes.model.api.Folder;
import com.mitefen.android.myrecipes.model.api.Folder_FolderDao_Impl;
import com.mitefen.android.myrecipes.model.database.MyRecipes;
import com.mitefen.android.myrecipes.model.database.MyRecipes_MyRecipesDao_Impl;
import com.mitefen.android.recipe.model.api.Image;
import com.mitefen.android.recipe.model.api.Image_ImageDao_Impl;
import com.mitefen.android.recipe.model.api.Ingredient;
import com.mitefen.android.recipe.model.api.IngredientInfo;
import com.mitefen.android.recipe.model.api.IngredientInfo_IngredientInfoDao_Impl;
import com.mitefen.android.recipe.model.api.Ingredient_IngredientDao_Impl;
import com.mitefen.android.recipe.model.api.NutritionInfo;
import com.mitefen.android.recipe.model.api.NutritionInfo_NutritionInfoDao_Impl;
import com.mitefen.android.recipe.model.api.RecipeDetail;
import com.mitefen.android.recipe.model.api.RecipeDetailRecipeDetailDao_Impl;
import com.mitefen.android.recipe.model.api.RecipeInfo;
import com.mitefen.android.recipe.model.api.RecipeInfo_RecipeInfoDao_Impl;
import com.mitefen.android.recipe.model.api.RecipeSnapshot;
import com.mitefen.android.recipe.model.api.RecipeSnapshot_RecipeSnapshotDao_Impl;
import com.mitefen.android.recipe.model.api.RecipeVideo;
import com.mitefen.android.recipe.model.api.RecipeVideo_RecipeVideoDao_Impl;
import com.mitefen.android.social.User;
import com.mitefen.android.social.UserSnapshotDao;
import com.mitefen.android.social.UserSnapshotDao_Impl;
import com.mitefen.android.social.User_UserDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase: the schema of "myDB" (one table per listed entity) and one
 * lazily built DAO implementation per accessor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Every DAO field starts null and is set at most once by its accessor under the lock on this
  // object; volatile lets the first unlocked read in the accessor see a fully constructed instance
  // that another thread published.
  private volatile RecipeInfo.RecipeInfoDao _recipeInfoDao;

  private volatile RecipeSnapshot.RecipeSnapshotDao _recipeSnapshotDao;

  private volatile RecipeDetail.RecipeDetailDao _recipeDetailsDao;

  private volatile Folder.FolderDao _folderDao;

  private volatile MyRecipes.MyRecipesDao _myRecipesDao;

  private volatile Ingredient.IngredientDao _ingredientDao;

  private volatile IngredientInfo.IngredientInfoDao _ingredientInfoDao;

  private volatile Image.ImageDao _imageDao;

  private volatile RecipeVideo.RecipeVideoDao _recipeVideoDao;

  private volatile GroceryListItem.GroceryListDao _groceryListDao;

  private volatile User.UserDao _userDao;

  // Unlike the other DAO types, which are nested in their entity classes, UserSnapshotDao is a
  // top-level interface with its own implementation class.
  private volatile UserSnapshotDao _userSnapshotDao;

  private volatile NutritionInfo.NutritionInfoDao _nutritionInfoDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The number passed to Delegate is the schema version; the two hash strings after the delegate
    // are the identity hash that createAllTables writes into room_master_table and the legacy
    // hash, which RoomOpenHelper compares with what an existing file holds before it decides
    // whether to validate or migrate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(593) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // createAllTables runs on a fresh file or after dropAllTables; IF NOT EXISTS keeps a rerun
        // from failing on a table that is already there. Columns such as IsPrivate and HasVideos
        // are INTEGER NOT NULL, so a row cannot leave them out, and id is a plain primary key
        // without AUTOINCREMENT, so rows keep the ids their objects carry.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecipeInfo` (`StarRating` REAL NOT NULL, `WebURL` TEXT, `ReviewCount` INTEGER NOT NULL, `Poster` TEXT, `IsPrivate` INTEGER NOT NULL, `TotalTries` INTEGER NOT NULL, `HasVideos` INTEGER NOT NULL, `id` INTEGER NOT NULL, `Title` TEXT, `PhotoUrl` TEXT, PRIMARY KEY(`id`))");
        // RecipeSnapshot holds only id, Title and PhotoUrl, the same three columns that close
        // RecipeInfo and RecipeDetail.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecipeSnapshot` (`id` INTEGER NOT NULL, `Title` TEXT, `PhotoUrl` TEXT, PRIMARY KEY(`id`))");
        // RecipeDetail lists its own columns first and then every RecipeInfo column from
        // StarRating to PhotoUrl, so one row carries all of them without a join. NutritionInfo and
        // Collection are TEXT columns, and LastViewedDate is the only INTEGER here that may be
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `RecipeDetail` (`Cuisine` TEXT, `Category` TEXT, `Subcategory` TEXT, `Microcategory` TEXT, `BookmarkURL` TEXT, `Servings` REAL NOT NULL, `MaxImageSquare` INTEGER NOT NULL, `PrimaryIngredient` TEXT, `MedalCount` INTEGER NOT NULL, `FavoriteCount` INTEGER NOT NULL, `Instructions` TEXT, `YieldUnit` TEXT, `TotalMinutes` INTEGER NOT NULL, `ActiveMinutes` INTEGER NOT NULL, `NutritionInfo` TEXT, `IsRecipeScan` INTEGER NOT NULL, `NotesCount` INTEGER NOT NULL, `AllCategoriesText` TEXT, `IsSponsored` INTEGER NOT NULL, `VariantOfRecipeID` INTEGER NOT NULL, `CollectionID` INTEGER NOT NULL, `Collection` TEXT, `Description` TEXT, `IsDownloaded` INTEGER NOT NULL, `LastViewedDate` INTEGER, `ImagesDownloaded` INTEGER NOT NULL, `StarRating` REAL NOT NULL, `WebURL` TEXT, `ReviewCount` INTEGER NOT NULL, `Poster` TEXT, `IsPrivate` INTEGER NOT NULL, `TotalTries` INTEGER NOT NULL, `HasVideos` INTEGER NOT NULL, `id` INTEGER NOT NULL, `Title` TEXT, `PhotoUrl` TEXT, PRIMARY KEY(`id`))");
        // folder is keyed by a TEXT id that must not be null; lastViewedDate may be NULL, while
        // the download flags and count may not.
        db.execSQL("CREATE TABLE IF NOT EXISTS `folder` (`name` TEXT, `id` TEXT NOT NULL, `lastViewedDate` INTEGER, `isDownloaded` INTEGER NOT NULL, `isReserved` INTEGER NOT NULL, `downloadedRecipeCount` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // MyRecipes links a recipeId to a folderName through its own AUTOINCREMENT id, with no
        // unique index, so the same recipe and folder pair can be stored more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MyRecipes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recipeId` INTEGER NOT NULL, `folderName` TEXT)");
        // Ingredients refer to their recipe only through the RecipeId number; there is no foreign
        // key, so removing a recipe row does not remove its ingredients. IngredientInfo is stored
        // here as TEXT, apart from the IngredientInfo table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Ingredients` (`Name` TEXT, `id` INTEGER NOT NULL, `DisplayIndex` INTEGER NOT NULL, `IsHeading` INTEGER NOT NULL, `HTMLName` TEXT, `Quantity` REAL NOT NULL, `DisplayQuantity` TEXT, `Unit` TEXT, `MetricQuantity` REAL NOT NULL, `MetricDisplayQuantity` TEXT, `MetricUnit` TEXT, `PreparationNotes` TEXT, `Department` TEXT, `RecipeId` INTEGER NOT NULL, `IngredientInfo` TEXT, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `IngredientInfo` (`Name` TEXT, `Department` TEXT, `id` INTEGER NOT NULL, `UsuallyOnHand` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Images point to their recipe through the INTEGER Recipe column; CreationDate may be
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Images` (`id` INTEGER NOT NULL, `ImageURL` TEXT, `CreationDate` INTEGER, `IsPrimary` INTEGER NOT NULL, `Caption` TEXT, `Recipe` INTEGER NOT NULL, `Poster` TEXT, PRIMARY KEY(`id`))");
        // Videos are keyed by vidId, not id, and point to their recipe through RecipeId.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Videos` (`vidId` INTEGER NOT NULL, `MediaId` TEXT, `IsPrimary` INTEGER NOT NULL, `RecipeId` INTEGER NOT NULL, `thumbnailUrl` TEXT, PRIMARY KEY(`vidId`))");
        // GroceryListItems are keyed by the non-null guid, not by ItemId, so two rows may share an
        // ItemId as long as their guids differ; LocalStatus is free TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `GroceryListItems` (`ItemId` INTEGER NOT NULL, `guid` TEXT NOT NULL, `RecipeId` INTEGER NOT NULL, `Recipe` TEXT, `Name` TEXT, `Notes` TEXT, `DisplayQuantity` TEXT, `Department` TEXT, `CreationDate` INTEGER, `IsChecked` INTEGER NOT NULL, `LastModified` INTEGER, `LocalStatus` TEXT, PRIMARY KEY(`guid`))");
        // Users is keyed by userId and keeps miteFenAuthToken as nullable TEXT next to the profile
        // counts; its last six columns match UserSnapshot.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Users` (`CreditBalance` INTEGER NOT NULL, `miteFenAuthToken` TEXT, `UserLevel` TEXT, `PersonalUrl` TEXT, `FollowingCount` INTEGER NOT NULL, `FollowersCount` INTEGER NOT NULL, `AboutMe` TEXT, `IsPremium` INTEGER NOT NULL, `PrivateRecipeCount` INTEGER NOT NULL, `PublicRecipeCount` INTEGER NOT NULL, `IsDownloaded` INTEGER NOT NULL, `eatingStyle` TEXT, `userId` INTEGER NOT NULL, `UserName` TEXT, `FirstName` TEXT, `LastName` TEXT, `PhotoUrl` TEXT, `Email` TEXT, PRIMARY KEY(`userId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `UserSnapshot` (`userId` INTEGER NOT NULL, `UserName` TEXT, `FirstName` TEXT, `LastName` TEXT, `PhotoUrl` TEXT, `Email` TEXT, PRIMARY KEY(`userId`))");
        // NutritionInformation has its own AUTOINCREMENT id, and every amount is a nullable REAL,
        // unlike the NOT NULL REAL columns of the other tables, so any value may be stored as
        // NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `NutritionInformation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `SingularYieldUnit` TEXT, `TotalCalories` REAL, `TotalFat` REAL, `CaloriesFromFat` REAL, `TotalFatPct` REAL, `SatFat` REAL, `SatFatPct` REAL, `MonoFat` REAL, `PolyFat` REAL, `TransFat` REAL, `Cholesterol` REAL, `CholesterolPct` REAL, `Sodium` REAL, `SodiumPct` REAL, `Potassium` REAL, `PotassiumPct` REAL, `TotalCarbs` REAL, `TotalCarbsPct` REAL, `DietaryFiber` REAL, `DietaryFiberPct` REAL, `Sugar` REAL, `Protein` REAL, `ProteinPct` REAL)");
        // room_master_table holds a single row under the fixed id 42 with the identity hash;
        // INSERT OR REPLACE overwrites it, and RoomOpenHelper reads it on later opens to check
        // that the file matches this schema.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e2bfeecacf7666b766021d4fa4556c45')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // dropAllTables is used for a destructive migration: it drops the same thirteen tables
        // that createAllTables makes, so RoomOpenHelper can then build them again empty.
        db.execSQL("DROP TABLE IF EXISTS `RecipeInfo`");
        db.execSQL("DROP TABLE IF EXISTS `RecipeSnapshot`");
        db.execSQL("DROP TABLE IF EXISTS `RecipeDetail`");
        db.execSQL("DROP TABLE IF EXISTS `folder`");
        db.execSQL("DROP TABLE IF EXISTS `MyRecipes`");
        db.execSQL("DROP TABLE IF EXISTS `Ingredients`");
        db.execSQL("DROP TABLE IF EXISTS `IngredientInfo`");
        db.execSQL("DROP TABLE IF EXISTS `Images`");
        db.execSQL("DROP TABLE IF EXISTS `Videos`");
        db.execSQL("DROP TABLE IF EXISTS `GroceryListItems`");
        db.execSQL("DROP TABLE IF EXISTS `Users`");
        db.execSQL("DROP TABLE IF EXISTS `UserSnapshot`");
        db.execSQL("DROP TABLE IF EXISTS `NutritionInformation`");
        // The callback list is read once into a local, so the null check and the loop use the same
        // list; each callback learns of the drop through onDestructiveMigration.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // onCreate only passes the event on to the callbacks, because the tables were already made
        // in createAllTables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set first, then the invalidation tracker is bound to this connection, and
        // only after that do the callbacks run, so they see a database that is already tracking
        // table changes.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Before a migration runs, any FTS sync triggers are dropped; none of these tables is
        // declared as FTS, so the call only clears triggers the file may still hold.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is needed after a migration: onValidateSchema still checks the result.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each table is checked the same way: the expected columns, foreign keys and indices are
        // built, TableInfo.read loads what the file holds, and the first difference returns a
        // failed result naming the table, the entity class and both descriptions, so later tables
        // are not checked. The map size of 10 is RecipeInfo's column count.
        final HashMap<String, TableInfo.Column> _columnsRecipeInfo = new HashMap<String, TableInfo.Column>(10);
        // The Column arguments are the name, the type affinity, notNull, the position in the
        // primary key (0 when not in it), the default value (none here) and where the definition
        // came from. StarRating is REAL with notNull true, as in the CREATE statement.
        _columnsRecipeInfo.put("StarRating", new TableInfo.Column("StarRating", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeInfo.put("WebURL", new TableInfo.Column("WebURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeInfo.put("ReviewCount", new TableInfo.Column("ReviewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeInfo.put("Poster", new TableInfo.Column("Poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeInfo.put("IsPrivate", new TableInfo.Column("IsPrivate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeInfo.put("TotalTries", new TableInfo.Column("TotalTries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeInfo.put("HasVideos", new TableInfo.Column("HasVideos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // id is primary-key position 1 and notNull true, matching "id INTEGER NOT NULL" with
        // PRIMARY KEY(id); a file whose id lacked NOT NULL would fail the comparison below.
        _columnsRecipeInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeInfo.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeInfo.put("PhotoUrl", new TableInfo.Column("PhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys and no indices are expected for RecipeInfo; every other table below
        // declares none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecipeInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecipeInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecipeInfo = new TableInfo("RecipeInfo", _columnsRecipeInfo, _foreignKeysRecipeInfo, _indicesRecipeInfo);
        final TableInfo _existingRecipeInfo = TableInfo.read(db, "RecipeInfo");
        // RoomOpenHelper turns a false result into an error carrying this message, so a file whose
        // RecipeInfo table differs by even one column type or nullability is not opened with this
        // schema.
        if (!_infoRecipeInfo.equals(_existingRecipeInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "RecipeInfo(com.mitefen.android.recipe.model.api.RecipeInfo).\n"
                  + " Expected:\n" + _infoRecipeInfo + "\n"
                  + " Found:\n" + _existingRecipeInfo);
        }

        // RecipeSnapshot needs exactly its three columns, with id as the only key column.
        final HashMap<String, TableInfo.Column> _columnsRecipeSnapshot = new HashMap<String, TableInfo.Column>(3);
        _columnsRecipeSnapshot.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeSnapshot.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeSnapshot.put("PhotoUrl", new TableInfo.Column("PhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecipeSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecipeSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecipeSnapshot = new TableInfo("RecipeSnapshot", _columnsRecipeSnapshot, _foreignKeysRecipeSnapshot, _indicesRecipeSnapshot);
        final TableInfo _existingRecipeSnapshot = TableInfo.read(db, "RecipeSnapshot");
        if (!_infoRecipeSnapshot.equals(_existingRecipeSnapshot)) {
          return new RoomOpenHelper.ValidationResult(false, "RecipeSnapshot(com.mitefen.android.recipe.model.api.RecipeSnapshot).\n"
                  + " Expected:\n" + _infoRecipeSnapshot + "\n"
                  + " Found:\n" + _existingRecipeSnapshot);
        }

        // The 36 expected RecipeDetail columns are its own 26 followed by the 10 it shares with
        // RecipeInfo; the order of the put calls does not matter, because the columns are matched
        // by name.
        final HashMap<String, TableInfo.Column> _columnsRecipeDetail = new HashMap<String, TableInfo.Column>(36);
        _columnsRecipeDetail.put("Cuisine", new TableInfo.Column("Cuisine", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Category", new TableInfo.Column("Category", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Subcategory", new TableInfo.Column("Subcategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Microcategory", new TableInfo.Column("Microcategory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("BookmarkURL", new TableInfo.Column("BookmarkURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Servings", new TableInfo.Column("Servings", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("MaxImageSquare", new TableInfo.Column("MaxImageSquare", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("PrimaryIngredient", new TableInfo.Column("PrimaryIngredient", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("MedalCount", new TableInfo.Column("MedalCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("FavoriteCount", new TableInfo.Column("FavoriteCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Instructions", new TableInfo.Column("Instructions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("YieldUnit", new TableInfo.Column("YieldUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("TotalMinutes", new TableInfo.Column("TotalMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("ActiveMinutes", new TableInfo.Column("ActiveMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("NutritionInfo", new TableInfo.Column("NutritionInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("IsRecipeScan", new TableInfo.Column("IsRecipeScan", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("NotesCount", new TableInfo.Column("NotesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("AllCategoriesText", new TableInfo.Column("AllCategoriesText", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("IsSponsored", new TableInfo.Column("IsSponsored", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("VariantOfRecipeID", new TableInfo.Column("VariantOfRecipeID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("CollectionID", new TableInfo.Column("CollectionID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Collection", new TableInfo.Column("Collection", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Description", new TableInfo.Column("Description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("IsDownloaded", new TableInfo.Column("IsDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // LastViewedDate has notNull false, because its CREATE statement has no NOT NULL, unlike
        // IsDownloaded and ImagesDownloaded next to it.
        _columnsRecipeDetail.put("LastViewedDate", new TableInfo.Column("LastViewedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("ImagesDownloaded", new TableInfo.Column("ImagesDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("StarRating", new TableInfo.Column("StarRating", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("WebURL", new TableInfo.Column("WebURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("ReviewCount", new TableInfo.Column("ReviewCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Poster", new TableInfo.Column("Poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("IsPrivate", new TableInfo.Column("IsPrivate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("TotalTries", new TableInfo.Column("TotalTries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("HasVideos", new TableInfo.Column("HasVideos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("Title", new TableInfo.Column("Title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecipeDetail.put("PhotoUrl", new TableInfo.Column("PhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecipeDetail = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecipeDetail = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecipeDetail = new TableInfo("RecipeDetail", _columnsRecipeDetail, _foreignKeysRecipeDetail, _indicesRecipeDetail);
        final TableInfo _existingRecipeDetail = TableInfo.read(db, "RecipeDetail");
        if (!_infoRecipeDetail.equals(_existingRecipeDetail)) {
          return new RoomOpenHelper.ValidationResult(false, "RecipeDetail(com.mitefen.android.recipe.model.api.RecipeDetail).\n"
                  + " Expected:\n" + _infoRecipeDetail + "\n"
                  + " Found:\n" + _existingRecipeDetail);
        }

        // The table name here and in TableInfo.read must be the lower-case folder that
        // createAllTables uses, even though the message names the class Folder; its key column is
        // TEXT.
        final HashMap<String, TableInfo.Column> _columnsFolder = new HashMap<String, TableInfo.Column>(6);
        _columnsFolder.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("lastViewedDate", new TableInfo.Column("lastViewedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("isDownloaded", new TableInfo.Column("isDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("isReserved", new TableInfo.Column("isReserved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFolder.put("downloadedRecipeCount", new TableInfo.Column("downloadedRecipeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFolder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFolder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFolder = new TableInfo("folder", _columnsFolder, _foreignKeysFolder, _indicesFolder);
        final TableInfo _existingFolder = TableInfo.read(db, "folder");
        if (!_infoFolder.equals(_existingFolder)) {
          return new RoomOpenHelper.ValidationResult(false, "folder(com.mitefen.android.myrecipes.model.api.Folder).\n"
                  + " Expected:\n" + _infoFolder + "\n"
                  + " Found:\n" + _existingFolder);
        }

        // MyRecipes' id is primary-key position 1; AUTOINCREMENT is not part of what Column
        // records, so this check does not test it.
        final HashMap<String, TableInfo.Column> _columnsMyRecipes = new HashMap<String, TableInfo.Column>(3);
        _columnsMyRecipes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecipes.put("recipeId", new TableInfo.Column("recipeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyRecipes.put("folderName", new TableInfo.Column("folderName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyRecipes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyRecipes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyRecipes = new TableInfo("MyRecipes", _columnsMyRecipes, _foreignKeysMyRecipes, _indicesMyRecipes);
        final TableInfo _existingMyRecipes = TableInfo.read(db, "MyRecipes");
        if (!_infoMyRecipes.equals(_existingMyRecipes)) {
          return new RoomOpenHelper.ValidationResult(false, "MyRecipes(com.mitefen.android.myrecipes.model.database.MyRecipes).\n"
                  + " Expected:\n" + _infoMyRecipes + "\n"
                  + " Found:\n" + _existingMyRecipes);
        }

        // Ingredients has 15 expected columns; the table is named Ingredients while its entity
        // class is Ingredient, and RecipeId is notNull.
        final HashMap<String, TableInfo.Column> _columnsIngredients = new HashMap<String, TableInfo.Column>(15);
        _columnsIngredients.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("DisplayIndex", new TableInfo.Column("DisplayIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("IsHeading", new TableInfo.Column("IsHeading", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("HTMLName", new TableInfo.Column("HTMLName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("Quantity", new TableInfo.Column("Quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("DisplayQuantity", new TableInfo.Column("DisplayQuantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("Unit", new TableInfo.Column("Unit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("MetricQuantity", new TableInfo.Column("MetricQuantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("MetricDisplayQuantity", new TableInfo.Column("MetricDisplayQuantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("MetricUnit", new TableInfo.Column("MetricUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("PreparationNotes", new TableInfo.Column("PreparationNotes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("Department", new TableInfo.Column("Department", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("RecipeId", new TableInfo.Column("RecipeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredients.put("IngredientInfo", new TableInfo.Column("IngredientInfo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIngredients = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIngredients = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIngredients = new TableInfo("Ingredients", _columnsIngredients, _foreignKeysIngredients, _indicesIngredients);
        final TableInfo _existingIngredients = TableInfo.read(db, "Ingredients");
        if (!_infoIngredients.equals(_existingIngredients)) {
          return new RoomOpenHelper.ValidationResult(false, "Ingredients(com.mitefen.android.recipe.model.api.Ingredient).\n"
                  + " Expected:\n" + _infoIngredients + "\n"
                  + " Found:\n" + _existingIngredients);
        }

        // IngredientInfo expects four columns, keyed by id, with UsuallyOnHand notNull.
        final HashMap<String, TableInfo.Column> _columnsIngredientInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsIngredientInfo.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredientInfo.put("Department", new TableInfo.Column("Department", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredientInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIngredientInfo.put("UsuallyOnHand", new TableInfo.Column("UsuallyOnHand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIngredientInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIngredientInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIngredientInfo = new TableInfo("IngredientInfo", _columnsIngredientInfo, _foreignKeysIngredientInfo, _indicesIngredientInfo);
        final TableInfo _existingIngredientInfo = TableInfo.read(db, "IngredientInfo");
        if (!_infoIngredientInfo.equals(_existingIngredientInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "IngredientInfo(com.mitefen.android.recipe.model.api.IngredientInfo).\n"
                  + " Expected:\n" + _infoIngredientInfo + "\n"
                  + " Found:\n" + _existingIngredientInfo);
        }

        // Images expects seven columns; CreationDate is nullable and Recipe is a notNull INTEGER.
        final HashMap<String, TableInfo.Column> _columnsImages = new HashMap<String, TableInfo.Column>(7);
        _columnsImages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("ImageURL", new TableInfo.Column("ImageURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("CreationDate", new TableInfo.Column("CreationDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("IsPrimary", new TableInfo.Column("IsPrimary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Caption", new TableInfo.Column("Caption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Recipe", new TableInfo.Column("Recipe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImages.put("Poster", new TableInfo.Column("Poster", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImages = new TableInfo("Images", _columnsImages, _foreignKeysImages, _indicesImages);
        final TableInfo _existingImages = TableInfo.read(db, "Images");
        if (!_infoImages.equals(_existingImages)) {
          return new RoomOpenHelper.ValidationResult(false, "Images(com.mitefen.android.recipe.model.api.Image).\n"
                  + " Expected:\n" + _infoImages + "\n"
                  + " Found:\n" + _existingImages);
        }

        // Videos is keyed by vidId at position 1, so renaming it back to id would fail validation.
        final HashMap<String, TableInfo.Column> _columnsVideos = new HashMap<String, TableInfo.Column>(5);
        _columnsVideos.put("vidId", new TableInfo.Column("vidId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideos.put("MediaId", new TableInfo.Column("MediaId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideos.put("IsPrimary", new TableInfo.Column("IsPrimary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideos.put("RecipeId", new TableInfo.Column("RecipeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsVideos.put("thumbnailUrl", new TableInfo.Column("thumbnailUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideos = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideos = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideos = new TableInfo("Videos", _columnsVideos, _foreignKeysVideos, _indicesVideos);
        final TableInfo _existingVideos = TableInfo.read(db, "Videos");
        if (!_infoVideos.equals(_existingVideos)) {
          return new RoomOpenHelper.ValidationResult(false, "Videos(com.mitefen.android.recipe.model.api.RecipeVideo).\n"
                  + " Expected:\n" + _infoVideos + "\n"
                  + " Found:\n" + _existingVideos);
        }

        // In GroceryListItems ItemId is notNull but at key position 0, and guid is the only key
        // column at position 1, as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsGroceryListItems = new HashMap<String, TableInfo.Column>(12);
        _columnsGroceryListItems.put("ItemId", new TableInfo.Column("ItemId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("RecipeId", new TableInfo.Column("RecipeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("Recipe", new TableInfo.Column("Recipe", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("Notes", new TableInfo.Column("Notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("DisplayQuantity", new TableInfo.Column("DisplayQuantity", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("Department", new TableInfo.Column("Department", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("CreationDate", new TableInfo.Column("CreationDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("IsChecked", new TableInfo.Column("IsChecked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("LastModified", new TableInfo.Column("LastModified", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGroceryListItems.put("LocalStatus", new TableInfo.Column("LocalStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroceryListItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroceryListItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroceryListItems = new TableInfo("GroceryListItems", _columnsGroceryListItems, _foreignKeysGroceryListItems, _indicesGroceryListItems);
        final TableInfo _existingGroceryListItems = TableInfo.read(db, "GroceryListItems");
        if (!_infoGroceryListItems.equals(_existingGroceryListItems)) {
          return new RoomOpenHelper.ValidationResult(false, "GroceryListItems(com.mitefen.android.grocerylist.model.api.GroceryListItem).\n"
                  + " Expected:\n" + _infoGroceryListItems + "\n"
                  + " Found:\n" + _existingGroceryListItems);
        }

        // Users expects 18 columns, with userId as the only key column and miteFenAuthToken
        // nullable.
        final HashMap<String, TableInfo.Column> _columnsUsers = new HashMap<String, TableInfo.Column>(18);
        _columnsUsers.put("CreditBalance", new TableInfo.Column("CreditBalance", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("miteFenAuthToken", new TableInfo.Column("miteFenAuthToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("UserLevel", new TableInfo.Column("UserLevel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("PersonalUrl", new TableInfo.Column("PersonalUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("FollowingCount", new TableInfo.Column("FollowingCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("FollowersCount", new TableInfo.Column("FollowersCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("AboutMe", new TableInfo.Column("AboutMe", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("IsPremium", new TableInfo.Column("IsPremium", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("PrivateRecipeCount", new TableInfo.Column("PrivateRecipeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("PublicRecipeCount", new TableInfo.Column("PublicRecipeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("IsDownloaded", new TableInfo.Column("IsDownloaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("eatingStyle", new TableInfo.Column("eatingStyle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("UserName", new TableInfo.Column("UserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("FirstName", new TableInfo.Column("FirstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("LastName", new TableInfo.Column("LastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("PhotoUrl", new TableInfo.Column("PhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUsers.put("Email", new TableInfo.Column("Email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUsers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUsers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUsers = new TableInfo("Users", _columnsUsers, _foreignKeysUsers, _indicesUsers);
        final TableInfo _existingUsers = TableInfo.read(db, "Users");
        if (!_infoUsers.equals(_existingUsers)) {
          return new RoomOpenHelper.ValidationResult(false, "Users(com.mitefen.android.social.User).\n"
                  + " Expected:\n" + _infoUsers + "\n"
                  + " Found:\n" + _existingUsers);
        }

        // UserSnapshot expects the same six columns that end the Users table, with the same
        // nullability.
        final HashMap<String, TableInfo.Column> _columnsUserSnapshot = new HashMap<String, TableInfo.Column>(6);
        _columnsUserSnapshot.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSnapshot.put("UserName", new TableInfo.Column("UserName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSnapshot.put("FirstName", new TableInfo.Column("FirstName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSnapshot.put("LastName", new TableInfo.Column("LastName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSnapshot.put("PhotoUrl", new TableInfo.Column("PhotoUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUserSnapshot.put("Email", new TableInfo.Column("Email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUserSnapshot = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUserSnapshot = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUserSnapshot = new TableInfo("UserSnapshot", _columnsUserSnapshot, _foreignKeysUserSnapshot, _indicesUserSnapshot);
        final TableInfo _existingUserSnapshot = TableInfo.read(db, "UserSnapshot");
        if (!_infoUserSnapshot.equals(_existingUserSnapshot)) {
          return new RoomOpenHelper.ValidationResult(false, "UserSnapshot(com.mitefen.android.social.UserSnapshot).\n"
                  + " Expected:\n" + _infoUserSnapshot + "\n"
                  + " Found:\n" + _existingUserSnapshot);
        }

        // NutritionInformation expects 24 columns, and each REAL is notNull false, which matches
        // the nullable columns in its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsNutritionInformation = new HashMap<String, TableInfo.Column>(24);
        _columnsNutritionInformation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("SingularYieldUnit", new TableInfo.Column("SingularYieldUnit", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("TotalCalories", new TableInfo.Column("TotalCalories", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("TotalFat", new TableInfo.Column("TotalFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("CaloriesFromFat", new TableInfo.Column("CaloriesFromFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("TotalFatPct", new TableInfo.Column("TotalFatPct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("SatFat", new TableInfo.Column("SatFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("SatFatPct", new TableInfo.Column("SatFatPct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("MonoFat", new TableInfo.Column("MonoFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("PolyFat", new TableInfo.Column("PolyFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("TransFat", new TableInfo.Column("TransFat", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("Cholesterol", new TableInfo.Column("Cholesterol", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("CholesterolPct", new TableInfo.Column("CholesterolPct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("Sodium", new TableInfo.Column("Sodium", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("SodiumPct", new TableInfo.Column("SodiumPct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("Potassium", new TableInfo.Column("Potassium", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("PotassiumPct", new TableInfo.Column("PotassiumPct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("TotalCarbs", new TableInfo.Column("TotalCarbs", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("TotalCarbsPct", new TableInfo.Column("TotalCarbsPct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("DietaryFiber", new TableInfo.Column("DietaryFiber", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("DietaryFiberPct", new TableInfo.Column("DietaryFiberPct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("Sugar", new TableInfo.Column("Sugar", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("Protein", new TableInfo.Column("Protein", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNutritionInformation.put("ProteinPct", new TableInfo.Column("ProteinPct", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNutritionInformation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNutritionInformation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNutritionInformation = new TableInfo("NutritionInformation", _columnsNutritionInformation, _foreignKeysNutritionInformation, _indicesNutritionInformation);
        final TableInfo _existingNutritionInformation = TableInfo.read(db, "NutritionInformation");
        if (!_infoNutritionInformation.equals(_existingNutritionInformation)) {
          return new RoomOpenHelper.ValidationResult(false, "NutritionInformation(com.mitefen.android.recipe.model.api.NutritionInfo).\n"
                  + " Expected:\n" + _infoNutritionInformation + "\n"
                  + " Found:\n" + _existingNutritionInformation);
        }
        // Success comes only when all thirteen tables matched; a message is given only with a
        // failed result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e2bfeecacf7666b766021d4fa4556c45", "4b5a9ec80a992c88037078bbaa165a3b");
    // The SQLite helper is built with the database name and the RoomOpenHelper callback, so each
    // open of the file goes through the create, migrate and validate steps above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty; the tracker watches the
    // thirteen tables by name, and these names must match the CREATE statements for change notices
    // to reach observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "RecipeInfo","RecipeSnapshot","RecipeDetail","folder","MyRecipes","Ingredients","IngredientInfo","Images","Videos","GroceryListItems","Users","UserSnapshot","NutritionInformation");
  }

  @Override
  public void clearAllTables() {
    // clearAllTables refuses to run on the main thread; all thirteen deletes share one
    // transaction, so a failure part way through rolls back every delete.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RecipeInfo`");
      _db.execSQL("DELETE FROM `RecipeSnapshot`");
      _db.execSQL("DELETE FROM `RecipeDetail`");
      _db.execSQL("DELETE FROM `folder`");
      _db.execSQL("DELETE FROM `MyRecipes`");
      _db.execSQL("DELETE FROM `Ingredients`");
      _db.execSQL("DELETE FROM `IngredientInfo`");
      _db.execSQL("DELETE FROM `Images`");
      _db.execSQL("DELETE FROM `Videos`");
      _db.execSQL("DELETE FROM `GroceryListItems`");
      _db.execSQL("DELETE FROM `Users`");
      _db.execSQL("DELETE FROM `UserSnapshot`");
      _db.execSQL("DELETE FROM `NutritionInformation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the logged changes into the main
      // file, and VACUUM then shrinks it only when no outer transaction is open, since SQLite
      // refuses VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO type is mapped to the converter classes its implementation lists, so Room can check
    // that the builder supplied them.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(RecipeInfo.RecipeInfoDao.class, RecipeInfo_RecipeInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecipeSnapshot.RecipeSnapshotDao.class, RecipeSnapshot_RecipeSnapshotDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecipeDetail.RecipeDetailDao.class, RecipeDetailRecipeDetailDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Folder.FolderDao.class, Folder_FolderDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MyRecipes.MyRecipesDao.class, MyRecipes_MyRecipesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Ingredient.IngredientDao.class, Ingredient_IngredientDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(IngredientInfo.IngredientInfoDao.class, IngredientInfo_IngredientInfoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(Image.ImageDao.class, Image_ImageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RecipeVideo.RecipeVideoDao.class, RecipeVideo_RecipeVideoDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(GroceryListItem.GroceryListDao.class, GroceryListItem_GroceryListDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(User.UserDao.class, User_UserDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UserSnapshotDao.class, UserSnapshotDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NutritionInfo.NutritionInfoDao.class, NutritionInfo_NutritionInfoDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs and no auto-migrations are declared, so an existing file can move to
    // a new schema version only through migrations supplied elsewhere.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public RecipeInfo.RecipeInfoDao recipeInfoDao() {
    // Double-checked locking: once the DAO is built, this unlocked read returns it; otherwise the
    // second null check inside the lock stops two threads that both saw null from building two
    // instances. Every accessor below follows the same steps.
    if (_recipeInfoDao != null) {
      return _recipeInfoDao;
    } else {
      // The lock is this database object, which all thirteen accessors share, so the first build
      // of one DAO briefly holds up the first build of another.
      synchronized(this) {
        if(_recipeInfoDao == null) {
          // The implementation gets this database, and through it the open helper and the
          // invalidation tracker.
          _recipeInfoDao = new RecipeInfo_RecipeInfoDao_Impl(this);
        }
        return _recipeInfoDao;
      }
    }
  }

  @Override
  public RecipeSnapshot.RecipeSnapshotDao recipeSnapshotDao() {
    if (_recipeSnapshotDao != null) {
      return _recipeSnapshotDao;
    } else {
      synchronized(this) {
        if(_recipeSnapshotDao == null) {
          _recipeSnapshotDao = new RecipeSnapshot_RecipeSnapshotDao_Impl(this);
        }
        return _recipeSnapshotDao;
      }
    }
  }

  @Override
  public RecipeDetail.RecipeDetailDao recipeDetailsDao() {
    if (_recipeDetailsDao != null) {
      return _recipeDetailsDao;
    } else {
      synchronized(this) {
        if(_recipeDetailsDao == null) {
          // The implementation class here is RecipeDetailRecipeDetailDao_Impl, without the
          // underscore that the other implementation names have.
          _recipeDetailsDao = new RecipeDetailRecipeDetailDao_Impl(this);
        }
        return _recipeDetailsDao;
      }
    }
  }

  @Override
  public Folder.FolderDao folderDao() {
    if (_folderDao != null) {
      return _folderDao;
    } else {
      synchronized(this) {
        if(_folderDao == null) {
          // The folder DAO is built lazily like the others; nothing is created until the first
          // call.
          _folderDao = new Folder_FolderDao_Impl(this);
        }
        return _folderDao;
      }
    }
  }

  @Override
  public MyRecipes.MyRecipesDao myRecipesDao() {
    if (_myRecipesDao != null) {
      return _myRecipesDao;
    } else {
      synchronized(this) {
        if(_myRecipesDao == null) {
          _myRecipesDao = new MyRecipes_MyRecipesDao_Impl(this);
        }
        return _myRecipesDao;
      }
    }
  }

  @Override
  public Ingredient.IngredientDao ingredientDao() {
    if (_ingredientDao != null) {
      return _ingredientDao;
    } else {
      synchronized(this) {
        if(_ingredientDao == null) {
          _ingredientDao = new Ingredient_IngredientDao_Impl(this);
        }
        return _ingredientDao;
      }
    }
  }

  @Override
  public IngredientInfo.IngredientInfoDao ingredientInfoDao() {
    if (_ingredientInfoDao != null) {
      return _ingredientInfoDao;
    } else {
      synchronized(this) {
        if(_ingredientInfoDao == null) {
          _ingredientInfoDao = new IngredientInfo_IngredientInfoDao_Impl(this);
        }
        return _ingredientInfoDao;
      }
    }
  }

  @Override
  public Image.ImageDao imageDao() {
    if (_imageDao != null) {
      return _imageDao;
    } else {
      synchronized(this) {
        if(_imageDao == null) {
          _imageDao = new Image_ImageDao_Impl(this);
        }
        return _imageDao;
      }
    }
  }

  @Override
  public RecipeVideo.RecipeVideoDao recipeVideoDao() {
    if (_recipeVideoDao != null) {
      return _recipeVideoDao;
    } else {
      synchronized(this) {
        if(_recipeVideoDao == null) {
          _recipeVideoDao = new RecipeVideo_RecipeVideoDao_Impl(this);
        }
        return _recipeVideoDao;
      }
    }
  }

  @Override
  public GroceryListItem.GroceryListDao groceryListDao() {
    if (_groceryListDao != null) {
      return _groceryListDao;
    } else {
      synchronized(this) {
        if(_groceryListDao == null) {
          // The grocery list DAO works on the GroceryListItems table, whose rows are keyed by
          // guid.
          _groceryListDao = new GroceryListItem_GroceryListDao_Impl(this);
        }
        return _groceryListDao;
      }
    }
  }

  @Override
  public User.UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new User_UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public UserSnapshotDao userSnapshotDao() {
    if (_userSnapshotDao != null) {
      return _userSnapshotDao;
    } else {
      synchronized(this) {
        if(_userSnapshotDao == null) {
          // UserSnapshotDao_Impl implements the top-level UserSnapshotDao, not a type nested in an
          // entity.
          _userSnapshotDao = new UserSnapshotDao_Impl(this);
        }
        return _userSnapshotDao;
      }
    }
  }

  @Override
  public NutritionInfo.NutritionInfoDao nutritionInfoDao() {
    if (_nutritionInfoDao != null) {
      return _nutritionInfoDao;
    } else {
      synchronized(this) {
        if(_nutritionInfoDao == null) {
          // Like the other accessors, every later call returns this same instance.
          _nutritionInfoDao = new NutritionInfo_NutritionInfoDao_Impl(this);
        }
        return _nutritionInfoDao;
      }
    }
  }
}
