/*
 * Stores and reads RecipeDetail rows in a SQLite table through the Room persistence library. The
 * constructor prepares two reusable write objects: an insert-or-replace adapter that binds all 36
 * columns, and a statement that deletes every row. Every read method runs a SELECT and rebuilds
 * RecipeDetail objects column by column, or counts rows; the cursor is closed and pooled queries
 * are released in a finally block. Three converter instances live as long as the DAO and are
 * shared by the writer and every reader; they turn nutrition info, the last-viewed date and the
 * poster into column values and back. Booleans are stored as 1 or 0, and any column renamed in the
 * table must also be renamed in each SQL string and cursor lookup here.
 */
package com.mitefen.android.recipe.model.api;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitefen.android.util.database.converters.DateTimeConverter;
import com.mitefen.android.util.database.converters.NutritionInfoConverter;
import com.mitefen.android.util.database.converters.UserSnapshotConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Silences unchecked-conversion warnings for the whole class. It has no effect at run time, so
 * removing it changes only what the Java compiler reports.
 */
@SuppressWarnings("unchecked")
public final class RecipeDetail_RecipeDetailDao_Impl implements RecipeDetail.RecipeDetailDao {
  /**
   * The database that every method in this class runs against. Writes open and close transactions
   * on it, and reads pass it to DBUtil.query. It is fixed in the constructor and never replaced.
   */
  public final RoomDatabase __db;

  /**
   * Holds the INSERT OR REPLACE SQL and the per-field binding for one RecipeDetail.
   * insertRecipeDetail reuses it for every call instead of building the SQL again.
   */
  public final EntityInsertionAdapter<RecipeDetail> __insertionAdapterOfRecipeDetail;

  /**
   * A reusable compiled DELETE statement shared by calls to delete(). Each acquire must be paired
   * with a release, or later calls cannot reuse the compiled statement.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Turns the nutritionInfo field into the NutritionInfo column string on insert, and turns that
   * string back on every read path. One instance is shared by all methods.
   */
  public final NutritionInfoConverter __nutritionInfoConverter = new NutritionInfoConverter();

  /**
   * Turns lastViewedDate into a Long timestamp for the LastViewedDate column and back again. A
   * null result on insert is stored as SQL NULL, and a NULL column is handed back to the converter
   * as a null Long.
   */
  public final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  /**
   * Turns the poster field into the string kept in the Poster column and back again. It is the
   * third converter, used by the insert binding and by every row mapper.
   */
  public final UserSnapshotConverter __userSnapshotConverter = new UserSnapshotConverter();

  /**
   * Builds the insertion adapter and the delete statement against the given database. No SQL runs
   * here; the statements are compiled lazily when first acquired, so building the DAO does not
   * need the table to exist yet.
   */
  public RecipeDetail_RecipeDetailDao_Impl(RoomDatabase __db) {
    // The field must be set before the anonymous adapter and statement below are created, because
    // both are constructed against this same database.
    this.__db = __db;
    // Anonymous subclass that supplies the insert SQL and binds each RecipeDetail field to its
    // placeholder. The base adapter acquires the compiled statement, calls bind and executes it.
    this.__insertionAdapterOfRecipeDetail = new EntityInsertionAdapter<RecipeDetail>(__db) {
      @Override
      public String createQuery() {
        // Each column's position in this list is the 1-based index used in bind below: Cuisine is
        // 1, BookmarkURL is 5, id is 34 and PhotoUrl is 36. There are 36 columns and 36
        // placeholders, and the two counts must stay equal. OR REPLACE makes an insert that hits a
        // uniqueness conflict, such as an id already present, delete the old row and write the new
        // one instead of failing.
        return "INSERT OR REPLACE INTO `RecipeDetail` (`Cuisine`,`Category`,`Subcategory`,`Microcategory`,`BookmarkURL`,`Servings`,`MaxImageSquare`,`PrimaryIngredient`,`MedalCount`,`FavoriteCount`,`Instructions`,`YieldUnit`,`TotalMinutes`,`ActiveMinutes`,`NutritionInfo`,`IsRecipeScan`,`NotesCount`,`AllCategoriesText`,`IsSponsored`,`VariantOfRecipeID`,`CollectionID`,`Collection`,`Description`,`IsDownloaded`,`LastViewedDate`,`ImagesDownloaded`,`StarRating`,`WebURL`,`ReviewCount`,`Poster`,`IsPrivate`,`TotalTries`,`HasVideos`,`id`,`Title`,`PhotoUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binds every field of the given RecipeDetail to the statement at the index its column holds
      // in the insert list. Reference-typed values are checked for null first because bindString
      // does not take null; those columns get SQL NULL instead. Primitive fields are bound
      // directly.
      @Override
      public void bind(SupportSQLiteStatement stmt, RecipeDetail value) {
        // Index 1 is Cuisine, the first column of the insert list. The same null check then
        // bindNull or bindString pattern repeats for every String column below.
        if (value.getCuisine() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCuisine());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCategory());
        }
        if (value.getSubcategory() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubcategory());
        }
        if (value.getMicrocategory() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMicrocategory());
        }
        // bookmarkURL is read as a field, not through a getter, but it follows the same
        // null-to-NULL rule at index 5.
        if (value.bookmarkURL == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bookmarkURL);
        }
        // Servings is a double, so it is bound with bindDouble and needs no null check. A
        // fractional value such as 2.5 is stored unrounded.
        stmt.bindDouble(6, value.getServings());
        // The value from getMaxImageSize is stored in the column named MaxImageSquare. Readers
        // look up that same column name and pass the value to setMaxImageSize, so the two names
        // must stay paired.
        stmt.bindLong(7, value.getMaxImageSize());
        if (value.getPrimaryIngredient() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPrimaryIngredient());
        }
        // Medal and favorite counts are bound as longs at indexes 9 and 10. Readers take them back
        // with getInt, which is wide enough for any int that was stored.
        stmt.bindLong(9, value.getMedalCount());
        stmt.bindLong(10, value.getFavoriteCount());
        // instructions and servingUnit at indexes 11 and 12 are nullable strings read straight
        // from fields. servingUnit is written to the YieldUnit column.
        if (value.instructions == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.instructions);
        }
        if (value.servingUnit == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.servingUnit);
        }
        // totalMinutes is read as a field while activeMinutes at index 14 comes from a getter.
        // Both are primitive, so neither can bind NULL.
        stmt.bindLong(13, value.totalMinutes);
        stmt.bindLong(14, value.getActiveMinutes());
        final String _tmp;
        // The converter decides the stored text for nutrition info. Whatever it returns is bound
        // at index 15, and a null return becomes SQL NULL through the check that follows.
        _tmp = __nutritionInfoConverter.fromNutritionInfo(value.nutritionInfo);
        if (_tmp == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp);
        }
        final int _tmp_1;
        // The boolean is stored as 1 for true and 0 for false. Readers treat any nonzero value as
        // true, so a stored 1 comes back as true and a stored 0 as false.
        _tmp_1 = value.isRecipeScan() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        // The notes count goes in at index 17, between the IsRecipeScan flag and
        // AllCategoriesText, matching the column order.
        stmt.bindLong(17, value.getNotesCount());
        if (value.getAllCategoriesText() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAllCategoriesText());
        }
        final int _tmp_2;
        _tmp_2 = value.isSponsored() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        // VariantOfRecipeID and CollectionID at indexes 20 and 21 are primitive ints from getters,
        // so neither column can receive NULL from this insert.
        stmt.bindLong(20, value.getVariantOfRecipeID());
        stmt.bindLong(21, value.getCollectionId());
        if (value.getCollection() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCollection());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDescription());
        }
        final int _tmp_3;
        // isDownloaded is stored as 1 or 0 in IsDownloaded. getRecipesNotYetDownloaded selects
        // rows where that column equals 0, so a recipe inserted with false is returned by it.
        _tmp_3 = value.isDownloaded ? 1 : 0;
        stmt.bindLong(24, _tmp_3);
        final Long _tmp_4;
        // The converter turns the date into epoch-style Long or null. A null goes in as SQL NULL
        // at index 25, and readers pass a null Long back to fromTimestamp.
        _tmp_4 = __dateTimeConverter.dateToTimestamp(value.lastViewedDate);
        // A Long is checked for null here because unboxing a null into bindLong would throw a
        // NullPointerException.
        if (_tmp_4 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, _tmp_4);
        }
        final int _tmp_5;
        _tmp_5 = value.imagesDownloaded ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
        // starRating is bound as a double at index 27 with no rounding, so a rating such as 4.5 is
        // stored exactly.
        stmt.bindDouble(27, value.starRating);
        if (value.webURL == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.webURL);
        }
        // reviewCount is a primitive field bound at index 29, directly after the WebURL string.
        stmt.bindLong(29, value.reviewCount);
        final String _tmp_6;
        // The poster is turned into a single string for the Poster column. A null return is stored
        // as SQL NULL and read back into the same converter.
        _tmp_6 = __userSnapshotConverter.fromUserSnapshot(value.poster);
        if (_tmp_6 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_6);
        }
        final int _tmp_7;
        // isPrivate and hasVideos follow the same 1-or-0 rule at indexes 31 and 33. totalTries
        // sits between them at index 32.
        _tmp_7 = value.isPrivate ? 1 : 0;
        stmt.bindLong(31, _tmp_7);
        stmt.bindLong(32, value.totalTries);
        final int _tmp_8;
        _tmp_8 = value.hasVideos ? 1 : 0;
        stmt.bindLong(33, _tmp_8);
        // id goes in at index 34. Because the insert uses OR REPLACE, a second insert with the
        // same id overwrites the earlier row if the table keys on id.
        stmt.bindLong(34, value.id);
        if (value.getTitle() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getTitle());
        }
        // heroPhotoUrl is stored in the column named PhotoUrl, the last placeholder at index 36.
        // Readers copy PhotoUrl back into heroPhotoUrl.
        if (value.heroPhotoUrl == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.heroPhotoUrl);
        }
      }
    };
    // Shared statement whose SQL has no WHERE clause, so executing it removes every RecipeDetail
    // row. No other table is touched by this statement.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The query text is fixed, so the compiled statement can be reused across calls without
        // rebinding arguments.
        final String _query = "DELETE FROM RecipeDetail";
        return _query;
      }
    };
  }

  /**
   * Writes one RecipeDetail with insert-or-replace semantics inside its own transaction. If the
   * insert throws, the success mark is skipped and the transaction ends without committing.
   */
  @Override
  public void insertRecipeDetail(final RecipeDetail recipeDetail) {
    // Room's check that this blocking method is not being called from inside a suspending
    // transaction; it throws if it is, before any write starts.
    __db.assertNotSuspendingTransaction();
    // The insert runs inside a transaction so a failure while binding or executing leaves the
    // table as it was.
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled statement, calls bind with this object, executes the
      // insert and releases the statement.
      __insertionAdapterOfRecipeDetail.insert(recipeDetail);
      // Must come after the insert and before endTransaction. Without it, endTransaction rolls
      // back even a write that succeeded.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is always closed, committing if it was marked successful and
      // rolling back otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Removes every row of the RecipeDetail table in one transaction. The number of deleted rows is
   * not returned to the caller.
   */
  @Override
  public void delete() {
    // The same suspending-transaction check as in insertRecipeDetail, done before the statement is
    // taken.
    __db.assertNotSuspendingTransaction();
    // Taken before the transaction begins and given back in the finally block, so the shared
    // statement is released even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // Wrapping the single delete in a transaction means a failure part way through commits
    // nothing.
    __db.beginTransaction();
    try {
      // Runs the DELETE. Its return value, the number of rows removed, is discarded; on an empty
      // table the call simply removes zero rows.
      _stmt.executeUpdateDelete();
      // Marks the transaction for commit; skipped if executeUpdateDelete throws, so the delete is
      // then rolled back.
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction before the statement is released, so the statement is not handed back
      // while the transaction using it is still open.
      __db.endTransaction();
      // Returns the statement to the shared holder so the next delete() call can reuse the
      // compiled SQL.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Reads every RecipeDetail row into a new list. The SQL has no ORDER BY, so the list order is
   * whatever SQLite returns. An empty table gives an empty list, not null.
   */
  @Override
  public List<RecipeDetail> getAllRecipes() {
    // SELECT * returns all 36 columns of the table, each of which is looked up by name below.
    final String _sql = "SELECT * FROM RecipeDetail";
    // Takes a pooled query object sized for zero bind arguments. It is released in the finally
    // block so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Stops this blocking read if it is called from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // Runs the query on the database with no cancellation signal and returns an open cursor that
    // the finally block closes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once, before the row loop, and reused for every row.
      // getColumnIndexOrThrow throws if a name is missing, so renaming a table column without
      // changing these strings makes the whole read fail.
      final int _cursorIndexOfCuisine = CursorUtil.getColumnIndexOrThrow(_cursor, "Cuisine");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfSubcategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Subcategory");
      final int _cursorIndexOfMicrocategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Microcategory");
      final int _cursorIndexOfBookmarkURL = CursorUtil.getColumnIndexOrThrow(_cursor, "BookmarkURL");
      final int _cursorIndexOfServings = CursorUtil.getColumnIndexOrThrow(_cursor, "Servings");
      // The local name says MaxImageSize but the column looked up is MaxImageSquare. The two must
      // stay paired with the name in the insert SQL.
      final int _cursorIndexOfMaxImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxImageSquare");
      final int _cursorIndexOfPrimaryIngredient = CursorUtil.getColumnIndexOrThrow(_cursor, "PrimaryIngredient");
      final int _cursorIndexOfMedalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "MedalCount");
      final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "FavoriteCount");
      final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "Instructions");
      // The YieldUnit column fills the servingUnit field, matching the insert, which writes
      // servingUnit into YieldUnit.
      final int _cursorIndexOfServingUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "YieldUnit");
      final int _cursorIndexOfTotalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalMinutes");
      final int _cursorIndexOfActiveMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveMinutes");
      final int _cursorIndexOfNutritionInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "NutritionInfo");
      final int _cursorIndexOfIsRecipeScan = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecipeScan");
      final int _cursorIndexOfNotesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "NotesCount");
      final int _cursorIndexOfAllCategoriesText = CursorUtil.getColumnIndexOrThrow(_cursor, "AllCategoriesText");
      final int _cursorIndexOfIsSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
      final int _cursorIndexOfVariantOfRecipeID = CursorUtil.getColumnIndexOrThrow(_cursor, "VariantOfRecipeID");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "CollectionID");
      final int _cursorIndexOfCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "Collection");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownloaded");
      final int _cursorIndexOfLastViewedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastViewedDate");
      final int _cursorIndexOfImagesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "ImagesDownloaded");
      final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "StarRating");
      final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "WebURL");
      final int _cursorIndexOfReviewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ReviewCount");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "Poster");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrivate");
      final int _cursorIndexOfTotalTries = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalTries");
      final int _cursorIndexOfHasVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "HasVideos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      // PhotoUrl is the last column looked up, and its value goes into heroPhotoUrl.
      final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PhotoUrl");
      // The list is sized from the cursor's row count so adding rows does not trigger regrowth.
      // For zero rows it starts empty.
      final List<RecipeDetail> _result = new ArrayList<RecipeDetail>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and returns
      // false at the end; zero rows skip the loop entirely.
      while(_cursor.moveToNext()) {
        final RecipeDetail _item;
        // A fresh object per row, created with the no-argument constructor and then filled field
        // by field, so no row shares state with another.
        _item = new RecipeDetail();
        final String _tmpCuisine;
        // isNull is checked before getString so a SQL NULL becomes a Java null. The same pattern
        // applies to every String column below.
        if (_cursor.isNull(_cursorIndexOfCuisine)) {
          _tmpCuisine = null;
        } else {
          _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
        }
        // Values are set through setters for some fields and by direct field assignment for
        // others, mirroring how the insert reads them.
        _item.setCuisine(_tmpCuisine);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpSubcategory;
        if (_cursor.isNull(_cursorIndexOfSubcategory)) {
          _tmpSubcategory = null;
        } else {
          _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
        }
        _item.setSubcategory(_tmpSubcategory);
        final String _tmpMicrocategory;
        if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
          _tmpMicrocategory = null;
        } else {
          _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
        }
        _item.setMicrocategory(_tmpMicrocategory);
        // bookmarkURL is assigned directly, with NULL kept as null.
        if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
          _item.bookmarkURL = null;
        } else {
          _item.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
        }
        // Servings is primitive, so it is read with getDouble and has no null check; it mirrors
        // the bindDouble at insert.
        _item.setServings(_cursor.getDouble(_cursorIndexOfServings));
        // MaxImageSquare is read with getInt. The insert bound it as a long, so values outside the
        // int range would not survive this read.
        _item.setMaxImageSize(_cursor.getInt(_cursorIndexOfMaxImageSize));
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        _item.setMedalCount(_cursor.getInt(_cursorIndexOfMedalCount));
        _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
        if (_cursor.isNull(_cursorIndexOfInstructions)) {
          _item.instructions = null;
        } else {
          _item.instructions = _cursor.getString(_cursorIndexOfInstructions);
        }
        if (_cursor.isNull(_cursorIndexOfServingUnit)) {
          _item.servingUnit = null;
        } else {
          _item.servingUnit = _cursor.getString(_cursorIndexOfServingUnit);
        }
        // totalMinutes is set directly as a field, just as the insert read it directly.
        _item.totalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.setActiveMinutes(_cursor.getInt(_cursorIndexOfActiveMinutes));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        // The converter is called even when the column is NULL; it then receives null, so the
        // converter alone decides what a missing nutrition value becomes.
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        // Any nonzero stored value becomes true. For example, 1 gives true and 0 gives false, the
        // two values the insert ever writes.
        _item.setRecipeScan(_tmp_1 != 0);
        _item.setNotesCount(_cursor.getInt(_cursorIndexOfNotesCount));
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSponsored);
        _item.setSponsored(_tmp_2 != 0);
        _item.setVariantOfRecipeID(_cursor.getInt(_cursorIndexOfVariantOfRecipeID));
        _item.setCollectionId(_cursor.getInt(_cursorIndexOfCollectionId));
        final String _tmpCollection;
        if (_cursor.isNull(_cursorIndexOfCollection)) {
          _tmpCollection = null;
        } else {
          _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
        }
        _item.setCollection(_tmpCollection);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        // IsDownloaded follows the same nonzero-is-true rule, so a row inserted with true maps
        // back to true.
        _item.isDownloaded = _tmp_3 != 0;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        // A NULL LastViewedDate reaches fromTimestamp as a null Long; otherwise the stored
        // timestamp is converted back into the date field.
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _item.imagesDownloaded = _tmp_5 != 0;
        _item.starRating = _cursor.getDouble(_cursorIndexOfStarRating);
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        _item.reviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        // The Poster string, or null, is passed to the converter to rebuild the poster field.
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _item.isPrivate = _tmp_7 != 0;
        _item.totalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _item.hasVideos = _tmp_8 != 0;
        // id is read with getInt although the insert bound it as a long. The values match as long
        // as they fit in an int.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
          _item.heroPhotoUrl = null;
        } else {
          _item.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
        }
        // Each fully filled object is appended in cursor order.
        _result.add(_item);
      }
      // The list is returned from inside the try so the finally block still closes the cursor
      // after the return value is computed.
      return _result;
    } finally {
      // Closes the cursor first, then releases the pooled query. This runs on both normal return
      // and exceptions.
      _cursor.close();
      // Returns the query object to the shared pool; using _statement after this line is not
      // allowed.
      _statement.release();
    }
  }

  /**
   * Returns the number of RecipeDetail rows as an int, counted by SQLite rather than by loading
   * the rows.
   */
  @Override
  public int getAllRecipeDetailCount() {
    // COUNT(id) counts rows whose id is not NULL. Without GROUP BY, the aggregate yields exactly
    // one row, 0 on an empty table.
    final String _sql = "SELECT COUNT(id) FROM RecipeDetail";
    // Zero bind arguments; released in the finally block like the other pooled queries.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // moveToFirst positions the cursor on the single aggregate row and returns false only if the
      // cursor holds no rows.
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column in the result, the count itself.
        _result = _cursor.getInt(0);
      } else {
        // Falls back to 0 if the cursor has no row, matching the count of an empty table.
        _result = 0;
      }
      return _result;
    } finally {
      // Cursor and query are released even if getInt throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one recipe by id and returns it, or null when no row matches. All 36 columns are
   * mapped exactly as in getAllRecipes.
   */
  @Override
  public RecipeDetail getRecipeDetailById(final int recipeId) {
    // In SQLite, == means equality, the same as =. The single ? takes the recipe id.
    final String _sql = "SELECT * FROM RecipeDetail WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Bind indexes are 1-based; index 1 is the only placeholder in this query.
    int _argIndex = 1;
    // The int id is widened to a long for binding, so any int value is accepted unchanged.
    _statement.bindLong(_argIndex, recipeId);
    __db.assertNotSuspendingTransaction();
    // Runs the bound query; the cursor is closed and the query released in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column must be present, since getColumnIndexOrThrow throws for a missing name before
      // any row is read.
      final int _cursorIndexOfCuisine = CursorUtil.getColumnIndexOrThrow(_cursor, "Cuisine");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfSubcategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Subcategory");
      final int _cursorIndexOfMicrocategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Microcategory");
      final int _cursorIndexOfBookmarkURL = CursorUtil.getColumnIndexOrThrow(_cursor, "BookmarkURL");
      final int _cursorIndexOfServings = CursorUtil.getColumnIndexOrThrow(_cursor, "Servings");
      final int _cursorIndexOfMaxImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxImageSquare");
      final int _cursorIndexOfPrimaryIngredient = CursorUtil.getColumnIndexOrThrow(_cursor, "PrimaryIngredient");
      final int _cursorIndexOfMedalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "MedalCount");
      final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "FavoriteCount");
      final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "Instructions");
      final int _cursorIndexOfServingUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "YieldUnit");
      final int _cursorIndexOfTotalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalMinutes");
      final int _cursorIndexOfActiveMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveMinutes");
      final int _cursorIndexOfNutritionInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "NutritionInfo");
      final int _cursorIndexOfIsRecipeScan = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecipeScan");
      final int _cursorIndexOfNotesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "NotesCount");
      final int _cursorIndexOfAllCategoriesText = CursorUtil.getColumnIndexOrThrow(_cursor, "AllCategoriesText");
      final int _cursorIndexOfIsSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
      final int _cursorIndexOfVariantOfRecipeID = CursorUtil.getColumnIndexOrThrow(_cursor, "VariantOfRecipeID");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "CollectionID");
      final int _cursorIndexOfCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "Collection");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownloaded");
      final int _cursorIndexOfLastViewedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastViewedDate");
      final int _cursorIndexOfImagesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "ImagesDownloaded");
      final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "StarRating");
      final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "WebURL");
      final int _cursorIndexOfReviewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ReviewCount");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "Poster");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrivate");
      final int _cursorIndexOfTotalTries = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalTries");
      final int _cursorIndexOfHasVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "HasVideos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PhotoUrl");
      final RecipeDetail _result;
      // Only the first row is mapped. If more than one row had this id, the rest would be ignored;
      // no row leaves the result null.
      if(_cursor.moveToFirst()) {
        final RecipeDetail _item;
        // A new object is created only when a row exists, so a miss never yields a half-filled
        // object.
        _item = new RecipeDetail();
        final String _tmpCuisine;
        if (_cursor.isNull(_cursorIndexOfCuisine)) {
          _tmpCuisine = null;
        } else {
          _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
        }
        _item.setCuisine(_tmpCuisine);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpSubcategory;
        if (_cursor.isNull(_cursorIndexOfSubcategory)) {
          _tmpSubcategory = null;
        } else {
          _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
        }
        _item.setSubcategory(_tmpSubcategory);
        final String _tmpMicrocategory;
        if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
          _tmpMicrocategory = null;
        } else {
          _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
        }
        _item.setMicrocategory(_tmpMicrocategory);
        if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
          _item.bookmarkURL = null;
        } else {
          _item.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
        }
        _item.setServings(_cursor.getDouble(_cursorIndexOfServings));
        _item.setMaxImageSize(_cursor.getInt(_cursorIndexOfMaxImageSize));
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        _item.setMedalCount(_cursor.getInt(_cursorIndexOfMedalCount));
        _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
        if (_cursor.isNull(_cursorIndexOfInstructions)) {
          _item.instructions = null;
        } else {
          _item.instructions = _cursor.getString(_cursorIndexOfInstructions);
        }
        if (_cursor.isNull(_cursorIndexOfServingUnit)) {
          _item.servingUnit = null;
        } else {
          _item.servingUnit = _cursor.getString(_cursorIndexOfServingUnit);
        }
        _item.totalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.setActiveMinutes(_cursor.getInt(_cursorIndexOfActiveMinutes));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _item.setRecipeScan(_tmp_1 != 0);
        _item.setNotesCount(_cursor.getInt(_cursorIndexOfNotesCount));
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSponsored);
        _item.setSponsored(_tmp_2 != 0);
        _item.setVariantOfRecipeID(_cursor.getInt(_cursorIndexOfVariantOfRecipeID));
        _item.setCollectionId(_cursor.getInt(_cursorIndexOfCollectionId));
        final String _tmpCollection;
        if (_cursor.isNull(_cursorIndexOfCollection)) {
          _tmpCollection = null;
        } else {
          _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
        }
        _item.setCollection(_tmpCollection);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _item.isDownloaded = _tmp_3 != 0;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _item.imagesDownloaded = _tmp_5 != 0;
        _item.starRating = _cursor.getDouble(_cursorIndexOfStarRating);
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        _item.reviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _item.isPrivate = _tmp_7 != 0;
        _item.totalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _item.hasVideos = _tmp_8 != 0;
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
          _item.heroPhotoUrl = null;
        } else {
          _item.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
        }
        // The single mapped row becomes the result.
        _result = _item;
      } else {
        // No matching id gives null rather than an exception, so callers must check for null
        // before using the result.
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs for both the found and not-found paths.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose IsDownloaded column is 0, meaning recipes inserted with isDownloaded set to
   * false. Row order is whatever SQLite returns, and no match gives an empty list.
   */
  @Override
  public List<RecipeDetail> getRecipesNotYetDownloaded() {
    // Rows where IsDownloaded is NULL do not match == 0 in SQL, though the insert only ever stores
    // 1 or 0 there.
    final String _sql = "SELECT * FROM RecipeDetail WHERE IsDownloaded == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same query path as the other readers: open a cursor, map each row, then close and release in
    // finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The column lookups and the row mapping below are the same as in getAllRecipes, so any
      // column rename must be made in every reader.
      final int _cursorIndexOfCuisine = CursorUtil.getColumnIndexOrThrow(_cursor, "Cuisine");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfSubcategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Subcategory");
      final int _cursorIndexOfMicrocategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Microcategory");
      final int _cursorIndexOfBookmarkURL = CursorUtil.getColumnIndexOrThrow(_cursor, "BookmarkURL");
      final int _cursorIndexOfServings = CursorUtil.getColumnIndexOrThrow(_cursor, "Servings");
      final int _cursorIndexOfMaxImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxImageSquare");
      final int _cursorIndexOfPrimaryIngredient = CursorUtil.getColumnIndexOrThrow(_cursor, "PrimaryIngredient");
      final int _cursorIndexOfMedalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "MedalCount");
      final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "FavoriteCount");
      final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "Instructions");
      final int _cursorIndexOfServingUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "YieldUnit");
      final int _cursorIndexOfTotalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalMinutes");
      final int _cursorIndexOfActiveMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveMinutes");
      final int _cursorIndexOfNutritionInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "NutritionInfo");
      final int _cursorIndexOfIsRecipeScan = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecipeScan");
      final int _cursorIndexOfNotesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "NotesCount");
      final int _cursorIndexOfAllCategoriesText = CursorUtil.getColumnIndexOrThrow(_cursor, "AllCategoriesText");
      final int _cursorIndexOfIsSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
      final int _cursorIndexOfVariantOfRecipeID = CursorUtil.getColumnIndexOrThrow(_cursor, "VariantOfRecipeID");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "CollectionID");
      final int _cursorIndexOfCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "Collection");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownloaded");
      final int _cursorIndexOfLastViewedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastViewedDate");
      final int _cursorIndexOfImagesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "ImagesDownloaded");
      final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "StarRating");
      final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "WebURL");
      final int _cursorIndexOfReviewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ReviewCount");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "Poster");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrivate");
      final int _cursorIndexOfTotalTries = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalTries");
      final int _cursorIndexOfHasVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "HasVideos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PhotoUrl");
      // Presized to the number of rows not yet downloaded; empty when every stored recipe has
      // IsDownloaded set to 1.
      final List<RecipeDetail> _result = new ArrayList<RecipeDetail>(_cursor.getCount());
      // Each returned row has IsDownloaded 0, so isDownloaded in the mapped object is false for
      // every item in this list.
      while(_cursor.moveToNext()) {
        final RecipeDetail _item;
        _item = new RecipeDetail();
        final String _tmpCuisine;
        if (_cursor.isNull(_cursorIndexOfCuisine)) {
          _tmpCuisine = null;
        } else {
          _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
        }
        _item.setCuisine(_tmpCuisine);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpSubcategory;
        if (_cursor.isNull(_cursorIndexOfSubcategory)) {
          _tmpSubcategory = null;
        } else {
          _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
        }
        _item.setSubcategory(_tmpSubcategory);
        final String _tmpMicrocategory;
        if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
          _tmpMicrocategory = null;
        } else {
          _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
        }
        _item.setMicrocategory(_tmpMicrocategory);
        if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
          _item.bookmarkURL = null;
        } else {
          _item.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
        }
        _item.setServings(_cursor.getDouble(_cursorIndexOfServings));
        _item.setMaxImageSize(_cursor.getInt(_cursorIndexOfMaxImageSize));
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        _item.setMedalCount(_cursor.getInt(_cursorIndexOfMedalCount));
        _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
        if (_cursor.isNull(_cursorIndexOfInstructions)) {
          _item.instructions = null;
        } else {
          _item.instructions = _cursor.getString(_cursorIndexOfInstructions);
        }
        if (_cursor.isNull(_cursorIndexOfServingUnit)) {
          _item.servingUnit = null;
        } else {
          _item.servingUnit = _cursor.getString(_cursorIndexOfServingUnit);
        }
        _item.totalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.setActiveMinutes(_cursor.getInt(_cursorIndexOfActiveMinutes));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _item.setRecipeScan(_tmp_1 != 0);
        _item.setNotesCount(_cursor.getInt(_cursorIndexOfNotesCount));
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSponsored);
        _item.setSponsored(_tmp_2 != 0);
        _item.setVariantOfRecipeID(_cursor.getInt(_cursorIndexOfVariantOfRecipeID));
        _item.setCollectionId(_cursor.getInt(_cursorIndexOfCollectionId));
        final String _tmpCollection;
        if (_cursor.isNull(_cursorIndexOfCollection)) {
          _tmpCollection = null;
        } else {
          _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
        }
        _item.setCollection(_tmpCollection);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        // This reads back the column the WHERE clause filtered on, so the value here is false for
        // each row.
        _item.isDownloaded = _tmp_3 != 0;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _item.imagesDownloaded = _tmp_5 != 0;
        _item.starRating = _cursor.getDouble(_cursorIndexOfStarRating);
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        _item.reviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _item.isPrivate = _tmp_7 != 0;
        _item.totalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _item.hasVideos = _tmp_8 != 0;
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
          _item.heroPhotoUrl = null;
        } else {
          _item.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
        }
        // Rows are appended in cursor order with no sorting.
        _result.add(_item);
      }
      // An empty table or no undownloaded rows gives an empty list, never null.
      return _result;
    } finally {
      // Closing the cursor and releasing the query happen even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows whose ImagesDownloaded column is 0, independent of the IsDownloaded flag. A
   * recipe can appear here and in getRecipesNotYetDownloaded at the same time.
   */
  @Override
  public List<RecipeDetail> getRecipesWithImagesNotYetDownloaded() {
    // The filter is on ImagesDownloaded, which the insert writes as 1 or 0 from the
    // imagesDownloaded field.
    final String _sql = "SELECT * FROM RecipeDetail WHERE ImagesDownloaded == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs with zero bind arguments, since the filter value is part of the SQL text.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCuisine = CursorUtil.getColumnIndexOrThrow(_cursor, "Cuisine");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfSubcategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Subcategory");
      final int _cursorIndexOfMicrocategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Microcategory");
      final int _cursorIndexOfBookmarkURL = CursorUtil.getColumnIndexOrThrow(_cursor, "BookmarkURL");
      final int _cursorIndexOfServings = CursorUtil.getColumnIndexOrThrow(_cursor, "Servings");
      final int _cursorIndexOfMaxImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxImageSquare");
      final int _cursorIndexOfPrimaryIngredient = CursorUtil.getColumnIndexOrThrow(_cursor, "PrimaryIngredient");
      final int _cursorIndexOfMedalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "MedalCount");
      final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "FavoriteCount");
      final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "Instructions");
      final int _cursorIndexOfServingUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "YieldUnit");
      final int _cursorIndexOfTotalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalMinutes");
      final int _cursorIndexOfActiveMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveMinutes");
      final int _cursorIndexOfNutritionInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "NutritionInfo");
      final int _cursorIndexOfIsRecipeScan = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecipeScan");
      final int _cursorIndexOfNotesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "NotesCount");
      final int _cursorIndexOfAllCategoriesText = CursorUtil.getColumnIndexOrThrow(_cursor, "AllCategoriesText");
      final int _cursorIndexOfIsSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
      final int _cursorIndexOfVariantOfRecipeID = CursorUtil.getColumnIndexOrThrow(_cursor, "VariantOfRecipeID");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "CollectionID");
      final int _cursorIndexOfCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "Collection");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownloaded");
      final int _cursorIndexOfLastViewedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastViewedDate");
      final int _cursorIndexOfImagesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "ImagesDownloaded");
      final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "StarRating");
      final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "WebURL");
      final int _cursorIndexOfReviewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ReviewCount");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "Poster");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrivate");
      final int _cursorIndexOfTotalTries = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalTries");
      final int _cursorIndexOfHasVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "HasVideos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PhotoUrl");
      // Presized to the number of matching rows, and empty when every row has images marked as
      // downloaded.
      final List<RecipeDetail> _result = new ArrayList<RecipeDetail>(_cursor.getCount());
      // Each row passes through the same full mapping; imagesDownloaded is false in every returned
      // object.
      while(_cursor.moveToNext()) {
        final RecipeDetail _item;
        _item = new RecipeDetail();
        final String _tmpCuisine;
        if (_cursor.isNull(_cursorIndexOfCuisine)) {
          _tmpCuisine = null;
        } else {
          _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
        }
        _item.setCuisine(_tmpCuisine);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpSubcategory;
        if (_cursor.isNull(_cursorIndexOfSubcategory)) {
          _tmpSubcategory = null;
        } else {
          _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
        }
        _item.setSubcategory(_tmpSubcategory);
        final String _tmpMicrocategory;
        if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
          _tmpMicrocategory = null;
        } else {
          _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
        }
        _item.setMicrocategory(_tmpMicrocategory);
        if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
          _item.bookmarkURL = null;
        } else {
          _item.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
        }
        _item.setServings(_cursor.getDouble(_cursorIndexOfServings));
        _item.setMaxImageSize(_cursor.getInt(_cursorIndexOfMaxImageSize));
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        _item.setMedalCount(_cursor.getInt(_cursorIndexOfMedalCount));
        _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
        if (_cursor.isNull(_cursorIndexOfInstructions)) {
          _item.instructions = null;
        } else {
          _item.instructions = _cursor.getString(_cursorIndexOfInstructions);
        }
        if (_cursor.isNull(_cursorIndexOfServingUnit)) {
          _item.servingUnit = null;
        } else {
          _item.servingUnit = _cursor.getString(_cursorIndexOfServingUnit);
        }
        _item.totalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.setActiveMinutes(_cursor.getInt(_cursorIndexOfActiveMinutes));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _item.setRecipeScan(_tmp_1 != 0);
        _item.setNotesCount(_cursor.getInt(_cursorIndexOfNotesCount));
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSponsored);
        _item.setSponsored(_tmp_2 != 0);
        _item.setVariantOfRecipeID(_cursor.getInt(_cursorIndexOfVariantOfRecipeID));
        _item.setCollectionId(_cursor.getInt(_cursorIndexOfCollectionId));
        final String _tmpCollection;
        if (_cursor.isNull(_cursorIndexOfCollection)) {
          _tmpCollection = null;
        } else {
          _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
        }
        _item.setCollection(_tmpCollection);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _item.isDownloaded = _tmp_3 != 0;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        // Reads back the filtered column, so imagesDownloaded is false here for every row this
        // query returns.
        _item.imagesDownloaded = _tmp_5 != 0;
        _item.starRating = _cursor.getDouble(_cursorIndexOfStarRating);
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        _item.reviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _item.isPrivate = _tmp_7 != 0;
        _item.totalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _item.hasVideos = _tmp_8 != 0;
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
          _item.heroPhotoUrl = null;
        } else {
          _item.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
        }
        // Rows are added in cursor order; the SQL sets no ordering.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns recipes that have a MyRecipes entry whose folderName matches an existing Folder name,
   * sorted by Title. Recipes with no such link are left out.
   */
  @Override
  public List<RecipeDetail> getRecipesListForMyRecipes() {
    // Inner joins drop any recipe without a MyRecipes row and any MyRecipes row whose folder is
    // not in Folder. There is no GROUP BY, so a recipe linked through two folders yields two rows.
    // ORDER BY Title ASC sorts by text, and SQLite places NULL titles first.
    final String _sql = "SELECT * FROM RecipeDetail INNER JOIN MyRecipes ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name ORDER BY Title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The result set carries the joined tables' columns too, but only the RecipeDetail column
    // names below are looked up.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Lookups are by name, so the extra columns from MyRecipes and Folder are ignored unless
      // they share a name with one of these.
      final int _cursorIndexOfCuisine = CursorUtil.getColumnIndexOrThrow(_cursor, "Cuisine");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfSubcategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Subcategory");
      final int _cursorIndexOfMicrocategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Microcategory");
      final int _cursorIndexOfBookmarkURL = CursorUtil.getColumnIndexOrThrow(_cursor, "BookmarkURL");
      final int _cursorIndexOfServings = CursorUtil.getColumnIndexOrThrow(_cursor, "Servings");
      final int _cursorIndexOfMaxImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxImageSquare");
      final int _cursorIndexOfPrimaryIngredient = CursorUtil.getColumnIndexOrThrow(_cursor, "PrimaryIngredient");
      final int _cursorIndexOfMedalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "MedalCount");
      final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "FavoriteCount");
      final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "Instructions");
      final int _cursorIndexOfServingUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "YieldUnit");
      final int _cursorIndexOfTotalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalMinutes");
      final int _cursorIndexOfActiveMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveMinutes");
      final int _cursorIndexOfNutritionInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "NutritionInfo");
      final int _cursorIndexOfIsRecipeScan = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecipeScan");
      final int _cursorIndexOfNotesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "NotesCount");
      final int _cursorIndexOfAllCategoriesText = CursorUtil.getColumnIndexOrThrow(_cursor, "AllCategoriesText");
      final int _cursorIndexOfIsSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
      final int _cursorIndexOfVariantOfRecipeID = CursorUtil.getColumnIndexOrThrow(_cursor, "VariantOfRecipeID");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "CollectionID");
      final int _cursorIndexOfCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "Collection");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownloaded");
      final int _cursorIndexOfLastViewedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastViewedDate");
      final int _cursorIndexOfImagesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "ImagesDownloaded");
      final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "StarRating");
      final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "WebURL");
      final int _cursorIndexOfReviewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ReviewCount");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "Poster");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrivate");
      final int _cursorIndexOfTotalTries = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalTries");
      final int _cursorIndexOfHasVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "HasVideos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PhotoUrl");
      // Presized to the number of joined rows, which can exceed the number of distinct recipes
      // when a recipe is in several folders.
      final List<RecipeDetail> _result = new ArrayList<RecipeDetail>(_cursor.getCount());
      // Each joined row becomes its own object, so duplicate links produce separate objects with
      // the same id.
      while(_cursor.moveToNext()) {
        final RecipeDetail _item;
        _item = new RecipeDetail();
        final String _tmpCuisine;
        if (_cursor.isNull(_cursorIndexOfCuisine)) {
          _tmpCuisine = null;
        } else {
          _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
        }
        _item.setCuisine(_tmpCuisine);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpSubcategory;
        if (_cursor.isNull(_cursorIndexOfSubcategory)) {
          _tmpSubcategory = null;
        } else {
          _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
        }
        _item.setSubcategory(_tmpSubcategory);
        final String _tmpMicrocategory;
        if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
          _tmpMicrocategory = null;
        } else {
          _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
        }
        _item.setMicrocategory(_tmpMicrocategory);
        if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
          _item.bookmarkURL = null;
        } else {
          _item.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
        }
        _item.setServings(_cursor.getDouble(_cursorIndexOfServings));
        _item.setMaxImageSize(_cursor.getInt(_cursorIndexOfMaxImageSize));
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        _item.setMedalCount(_cursor.getInt(_cursorIndexOfMedalCount));
        _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
        if (_cursor.isNull(_cursorIndexOfInstructions)) {
          _item.instructions = null;
        } else {
          _item.instructions = _cursor.getString(_cursorIndexOfInstructions);
        }
        if (_cursor.isNull(_cursorIndexOfServingUnit)) {
          _item.servingUnit = null;
        } else {
          _item.servingUnit = _cursor.getString(_cursorIndexOfServingUnit);
        }
        _item.totalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.setActiveMinutes(_cursor.getInt(_cursorIndexOfActiveMinutes));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _item.setRecipeScan(_tmp_1 != 0);
        _item.setNotesCount(_cursor.getInt(_cursorIndexOfNotesCount));
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSponsored);
        _item.setSponsored(_tmp_2 != 0);
        _item.setVariantOfRecipeID(_cursor.getInt(_cursorIndexOfVariantOfRecipeID));
        _item.setCollectionId(_cursor.getInt(_cursorIndexOfCollectionId));
        final String _tmpCollection;
        if (_cursor.isNull(_cursorIndexOfCollection)) {
          _tmpCollection = null;
        } else {
          _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
        }
        _item.setCollection(_tmpCollection);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _item.isDownloaded = _tmp_3 != 0;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _item.imagesDownloaded = _tmp_5 != 0;
        _item.starRating = _cursor.getDouble(_cursorIndexOfStarRating);
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        _item.reviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _item.isPrivate = _tmp_7 != 0;
        _item.totalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _item.hasVideos = _tmp_8 != 0;
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
          _item.heroPhotoUrl = null;
        } else {
          _item.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
        }
        // Items keep the Title order set by the SQL.
        _result.add(_item);
      }
      // No linked recipes, or no folders, gives an empty list.
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every exit path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the recipes linked to the named folder through MyRecipes, one object per recipe id,
   * sorted by Title.
   */
  @Override
  public List<RecipeDetail> getRecipesInFolder(final String tempFolderName) {
    // GROUP BY RecipeDetail.id collapses rows so each recipe appears once even if it is linked to
    // this folder more than once. The folder must also exist in Folder because of the inner join.
    final String _sql = "SELECT * FROM RecipeDetail INNER JOIN MyRecipes ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name WHERE folderName == ? GROUP BY RecipeDetail.id ORDER BY Title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL. Because NULL == NULL is not true in SQL, a null folder
    // name matches no rows and the method returns an empty list.
    if (tempFolderName == null) {
      // bindNull is used because bindString does not take null.
      _statement.bindNull(_argIndex);
    } else {
      // The name is compared as text, so a folder named "Desserts" does not match "desserts" under
      // SQLite's default case-sensitive comparison.
      _statement.bindString(_argIndex, tempFolderName);
    }
    __db.assertNotSuspendingTransaction();
    // The folder name is bound before the query runs; the query object is released in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCuisine = CursorUtil.getColumnIndexOrThrow(_cursor, "Cuisine");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Category");
      final int _cursorIndexOfSubcategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Subcategory");
      final int _cursorIndexOfMicrocategory = CursorUtil.getColumnIndexOrThrow(_cursor, "Microcategory");
      final int _cursorIndexOfBookmarkURL = CursorUtil.getColumnIndexOrThrow(_cursor, "BookmarkURL");
      final int _cursorIndexOfServings = CursorUtil.getColumnIndexOrThrow(_cursor, "Servings");
      final int _cursorIndexOfMaxImageSize = CursorUtil.getColumnIndexOrThrow(_cursor, "MaxImageSquare");
      final int _cursorIndexOfPrimaryIngredient = CursorUtil.getColumnIndexOrThrow(_cursor, "PrimaryIngredient");
      final int _cursorIndexOfMedalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "MedalCount");
      final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndexOrThrow(_cursor, "FavoriteCount");
      final int _cursorIndexOfInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "Instructions");
      final int _cursorIndexOfServingUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "YieldUnit");
      final int _cursorIndexOfTotalMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalMinutes");
      final int _cursorIndexOfActiveMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "ActiveMinutes");
      final int _cursorIndexOfNutritionInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "NutritionInfo");
      final int _cursorIndexOfIsRecipeScan = CursorUtil.getColumnIndexOrThrow(_cursor, "IsRecipeScan");
      final int _cursorIndexOfNotesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "NotesCount");
      final int _cursorIndexOfAllCategoriesText = CursorUtil.getColumnIndexOrThrow(_cursor, "AllCategoriesText");
      final int _cursorIndexOfIsSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
      final int _cursorIndexOfVariantOfRecipeID = CursorUtil.getColumnIndexOrThrow(_cursor, "VariantOfRecipeID");
      final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "CollectionID");
      final int _cursorIndexOfCollection = CursorUtil.getColumnIndexOrThrow(_cursor, "Collection");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "Description");
      final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownloaded");
      final int _cursorIndexOfLastViewedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "LastViewedDate");
      final int _cursorIndexOfImagesDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "ImagesDownloaded");
      final int _cursorIndexOfStarRating = CursorUtil.getColumnIndexOrThrow(_cursor, "StarRating");
      final int _cursorIndexOfWebURL = CursorUtil.getColumnIndexOrThrow(_cursor, "WebURL");
      final int _cursorIndexOfReviewCount = CursorUtil.getColumnIndexOrThrow(_cursor, "ReviewCount");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "Poster");
      final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrivate");
      final int _cursorIndexOfTotalTries = CursorUtil.getColumnIndexOrThrow(_cursor, "TotalTries");
      final int _cursorIndexOfHasVideos = CursorUtil.getColumnIndexOrThrow(_cursor, "HasVideos");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "Title");
      final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PhotoUrl");
      // Presized to the number of grouped rows, one per distinct recipe in the folder.
      final List<RecipeDetail> _result = new ArrayList<RecipeDetail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecipeDetail _item;
        _item = new RecipeDetail();
        final String _tmpCuisine;
        if (_cursor.isNull(_cursorIndexOfCuisine)) {
          _tmpCuisine = null;
        } else {
          _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
        }
        _item.setCuisine(_tmpCuisine);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _item.setCategory(_tmpCategory);
        final String _tmpSubcategory;
        if (_cursor.isNull(_cursorIndexOfSubcategory)) {
          _tmpSubcategory = null;
        } else {
          _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
        }
        _item.setSubcategory(_tmpSubcategory);
        final String _tmpMicrocategory;
        if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
          _tmpMicrocategory = null;
        } else {
          _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
        }
        _item.setMicrocategory(_tmpMicrocategory);
        if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
          _item.bookmarkURL = null;
        } else {
          _item.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
        }
        _item.setServings(_cursor.getDouble(_cursorIndexOfServings));
        _item.setMaxImageSize(_cursor.getInt(_cursorIndexOfMaxImageSize));
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        _item.setMedalCount(_cursor.getInt(_cursorIndexOfMedalCount));
        _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
        if (_cursor.isNull(_cursorIndexOfInstructions)) {
          _item.instructions = null;
        } else {
          _item.instructions = _cursor.getString(_cursorIndexOfInstructions);
        }
        if (_cursor.isNull(_cursorIndexOfServingUnit)) {
          _item.servingUnit = null;
        } else {
          _item.servingUnit = _cursor.getString(_cursorIndexOfServingUnit);
        }
        _item.totalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.setActiveMinutes(_cursor.getInt(_cursorIndexOfActiveMinutes));
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _item.setRecipeScan(_tmp_1 != 0);
        _item.setNotesCount(_cursor.getInt(_cursorIndexOfNotesCount));
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsSponsored);
        _item.setSponsored(_tmp_2 != 0);
        _item.setVariantOfRecipeID(_cursor.getInt(_cursorIndexOfVariantOfRecipeID));
        _item.setCollectionId(_cursor.getInt(_cursorIndexOfCollectionId));
        final String _tmpCollection;
        if (_cursor.isNull(_cursorIndexOfCollection)) {
          _tmpCollection = null;
        } else {
          _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
        }
        _item.setCollection(_tmpCollection);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _item.isDownloaded = _tmp_3 != 0;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _item.imagesDownloaded = _tmp_5 != 0;
        _item.starRating = _cursor.getDouble(_cursorIndexOfStarRating);
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        _item.reviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _item.isPrivate = _tmp_7 != 0;
        _item.totalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _item.hasVideos = _tmp_8 != 0;
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
          _item.heroPhotoUrl = null;
        } else {
          _item.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
        }
        // Appended in the Title order the SQL sets.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cleanup runs even if the folder query returns no rows or mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs a query built by the caller and maps each row into a RecipeDetail. Columns the query does
   * not return are skipped rather than causing an error, so a partial select yields partly filled
   * objects.
   */
  @Override
  public List<RecipeDetail> getResults(final SupportSQLiteQuery query) {
    // The same suspending-transaction check guards this raw read.
    __db.assertNotSuspendingTransaction();
    // The caller's query object is passed through as is; unlike the pooled queries, it is not
    // released here, since this method did not acquire it.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Presized to the row count; a query matching nothing gives an empty list.
      final List<RecipeDetail> _result = new ArrayList<RecipeDetail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Column positions are resolved again for each row inside the mapper, since the caller's
        // column set is not known in advance.
        final RecipeDetail _item = __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeDetail(_cursor);
        _result.add(_item);
      }
      // Rows are returned in the order produced by the caller's SQL.
      return _result;
    } finally {
      // Only the cursor is closed here; the query object remains the caller's.
      _cursor.close();
    }
  }

  /**
   * Reports the type-converter classes this DAO needs from outside.
   */
  public static List<Class<?>> getRequiredConverters() {
    // Returns an empty list: the three converters used here are created by this class itself in
    // its field initializers.
    return Collections.emptyList();
  }

  /**
   * Maps the current cursor row into a new RecipeDetail, tolerating missing columns.
   * getColumnIndex returns -1 for a name the cursor lacks, and each field is set only when its
   * column is present. For example, a query "SELECT id, Title FROM RecipeDetail" sets only id and
   * title, and every other field keeps the value the no-argument constructor gives it.
   */
  public final RecipeDetail __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeDetail(final Cursor _cursor) {
    // Unlike the fixed readers, these lookups do not throw; a missing column simply yields -1.
    final int _cursorIndexOfCuisine = CursorUtil.getColumnIndex(_cursor, "Cuisine");
    final int _cursorIndexOfCategory = CursorUtil.getColumnIndex(_cursor, "Category");
    final int _cursorIndexOfSubcategory = CursorUtil.getColumnIndex(_cursor, "Subcategory");
    final int _cursorIndexOfMicrocategory = CursorUtil.getColumnIndex(_cursor, "Microcategory");
    final int _cursorIndexOfBookmarkURL = CursorUtil.getColumnIndex(_cursor, "BookmarkURL");
    final int _cursorIndexOfServings = CursorUtil.getColumnIndex(_cursor, "Servings");
    final int _cursorIndexOfMaxImageSize = CursorUtil.getColumnIndex(_cursor, "MaxImageSquare");
    final int _cursorIndexOfPrimaryIngredient = CursorUtil.getColumnIndex(_cursor, "PrimaryIngredient");
    final int _cursorIndexOfMedalCount = CursorUtil.getColumnIndex(_cursor, "MedalCount");
    final int _cursorIndexOfFavoriteCount = CursorUtil.getColumnIndex(_cursor, "FavoriteCount");
    final int _cursorIndexOfInstructions = CursorUtil.getColumnIndex(_cursor, "Instructions");
    final int _cursorIndexOfServingUnit = CursorUtil.getColumnIndex(_cursor, "YieldUnit");
    final int _cursorIndexOfTotalMinutes = CursorUtil.getColumnIndex(_cursor, "TotalMinutes");
    final int _cursorIndexOfActiveMinutes = CursorUtil.getColumnIndex(_cursor, "ActiveMinutes");
    final int _cursorIndexOfNutritionInfo = CursorUtil.getColumnIndex(_cursor, "NutritionInfo");
    final int _cursorIndexOfIsRecipeScan = CursorUtil.getColumnIndex(_cursor, "IsRecipeScan");
    final int _cursorIndexOfNotesCount = CursorUtil.getColumnIndex(_cursor, "NotesCount");
    final int _cursorIndexOfAllCategoriesText = CursorUtil.getColumnIndex(_cursor, "AllCategoriesText");
    final int _cursorIndexOfIsSponsored = CursorUtil.getColumnIndex(_cursor, "IsSponsored");
    final int _cursorIndexOfVariantOfRecipeID = CursorUtil.getColumnIndex(_cursor, "VariantOfRecipeID");
    final int _cursorIndexOfCollectionId = CursorUtil.getColumnIndex(_cursor, "CollectionID");
    final int _cursorIndexOfCollection = CursorUtil.getColumnIndex(_cursor, "Collection");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndex(_cursor, "Description");
    final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(_cursor, "IsDownloaded");
    final int _cursorIndexOfLastViewedDate = CursorUtil.getColumnIndex(_cursor, "LastViewedDate");
    final int _cursorIndexOfImagesDownloaded = CursorUtil.getColumnIndex(_cursor, "ImagesDownloaded");
    final int _cursorIndexOfStarRating = CursorUtil.getColumnIndex(_cursor, "StarRating");
    final int _cursorIndexOfWebURL = CursorUtil.getColumnIndex(_cursor, "WebURL");
    final int _cursorIndexOfReviewCount = CursorUtil.getColumnIndex(_cursor, "ReviewCount");
    final int _cursorIndexOfPoster = CursorUtil.getColumnIndex(_cursor, "Poster");
    final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndex(_cursor, "IsPrivate");
    final int _cursorIndexOfTotalTries = CursorUtil.getColumnIndex(_cursor, "TotalTries");
    final int _cursorIndexOfHasVideos = CursorUtil.getColumnIndex(_cursor, "HasVideos");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(_cursor, "Title");
    // The indexes are computed on every call; getResults calls this once per row.
    final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndex(_cursor, "PhotoUrl");
    final RecipeDetail _item;
    // Created before any column is checked, so even a cursor with none of these columns returns a
    // non-null object.
    _item = new RecipeDetail();
    final String _tmpCuisine;
    // Skips the field when the column is absent. A present column that holds NULL still sets the
    // field to null.
    if (_cursorIndexOfCuisine != -1) {
      if (_cursor.isNull(_cursorIndexOfCuisine)) {
        _tmpCuisine = null;
      } else {
        _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
      }
      _item.setCuisine(_tmpCuisine);
    }
    final String _tmpCategory;
    if (_cursorIndexOfCategory != -1) {
      if (_cursor.isNull(_cursorIndexOfCategory)) {
        _tmpCategory = null;
      } else {
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
      }
      _item.setCategory(_tmpCategory);
    }
    final String _tmpSubcategory;
    if (_cursorIndexOfSubcategory != -1) {
      if (_cursor.isNull(_cursorIndexOfSubcategory)) {
        _tmpSubcategory = null;
      } else {
        _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
      }
      _item.setSubcategory(_tmpSubcategory);
    }
    final String _tmpMicrocategory;
    if (_cursorIndexOfMicrocategory != -1) {
      if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
        _tmpMicrocategory = null;
      } else {
        _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
      }
      _item.setMicrocategory(_tmpMicrocategory);
    }
    // Absent columns leave a field untouched, which is different from a present NULL column that
    // sets it to null.
    if (_cursorIndexOfBookmarkURL != -1) {
      if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
        _item.bookmarkURL = null;
      } else {
        _item.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
      }
    }
    // A primitive field is set only when its column exists; otherwise it keeps its default.
    if (_cursorIndexOfServings != -1) {
      _item.setServings(_cursor.getDouble(_cursorIndexOfServings));
    }
    if (_cursorIndexOfMaxImageSize != -1) {
      _item.setMaxImageSize(_cursor.getInt(_cursorIndexOfMaxImageSize));
    }
    final String _tmpPrimaryIngredient;
    if (_cursorIndexOfPrimaryIngredient != -1) {
      if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
        _tmpPrimaryIngredient = null;
      } else {
        _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
      }
      _item.setPrimaryIngredient(_tmpPrimaryIngredient);
    }
    if (_cursorIndexOfMedalCount != -1) {
      _item.setMedalCount(_cursor.getInt(_cursorIndexOfMedalCount));
    }
    if (_cursorIndexOfFavoriteCount != -1) {
      _item.setFavoriteCount(_cursor.getInt(_cursorIndexOfFavoriteCount));
    }
    if (_cursorIndexOfInstructions != -1) {
      if (_cursor.isNull(_cursorIndexOfInstructions)) {
        _item.instructions = null;
      } else {
        _item.instructions = _cursor.getString(_cursorIndexOfInstructions);
      }
    }
    if (_cursorIndexOfServingUnit != -1) {
      if (_cursor.isNull(_cursorIndexOfServingUnit)) {
        _item.servingUnit = null;
      } else {
        _item.servingUnit = _cursor.getString(_cursorIndexOfServingUnit);
      }
    }
    if (_cursorIndexOfTotalMinutes != -1) {
      _item.totalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
    }
    if (_cursorIndexOfActiveMinutes != -1) {
      _item.setActiveMinutes(_cursor.getInt(_cursorIndexOfActiveMinutes));
    }
    // The nutrition converter runs only when the NutritionInfo column is present; a present NULL
    // still passes null to it.
    if (_cursorIndexOfNutritionInfo != -1) {
      final String _tmp;
      if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
      }
      // Here the converter's result replaces the field; when the column is absent this line does
      // not run at all.
      _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
    }
    // Flags use the same nonzero-is-true rule as the fixed readers, applied only when the column
    // exists.
    if (_cursorIndexOfIsRecipeScan != -1) {
      final int _tmp_1;
      _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
      _item.setRecipeScan(_tmp_1 != 0);
    }
    if (_cursorIndexOfNotesCount != -1) {
      _item.setNotesCount(_cursor.getInt(_cursorIndexOfNotesCount));
    }
    final String _tmpAllCategoriesText;
    if (_cursorIndexOfAllCategoriesText != -1) {
      if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
        _tmpAllCategoriesText = null;
      } else {
        _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
      }
      _item.setAllCategoriesText(_tmpAllCategoriesText);
    }
    if (_cursorIndexOfIsSponsored != -1) {
      final int _tmp_2;
      _tmp_2 = _cursor.getInt(_cursorIndexOfIsSponsored);
      _item.setSponsored(_tmp_2 != 0);
    }
    if (_cursorIndexOfVariantOfRecipeID != -1) {
      _item.setVariantOfRecipeID(_cursor.getInt(_cursorIndexOfVariantOfRecipeID));
    }
    if (_cursorIndexOfCollectionId != -1) {
      _item.setCollectionId(_cursor.getInt(_cursorIndexOfCollectionId));
    }
    final String _tmpCollection;
    if (_cursorIndexOfCollection != -1) {
      if (_cursor.isNull(_cursorIndexOfCollection)) {
        _tmpCollection = null;
      } else {
        _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
      }
      _item.setCollection(_tmpCollection);
    }
    final String _tmpDescription;
    if (_cursorIndexOfDescription != -1) {
      if (_cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
      }
      _item.setDescription(_tmpDescription);
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final int _tmp_3;
      _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
      _item.isDownloaded = _tmp_3 != 0;
    }
    // The date converter runs only when LastViewedDate is in the result, receiving null for a NULL
    // value.
    if (_cursorIndexOfLastViewedDate != -1) {
      final Long _tmp_4;
      if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
      }
      // fromTimestamp's result replaces lastViewedDate only on this present-column path.
      _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
    }
    if (_cursorIndexOfImagesDownloaded != -1) {
      final int _tmp_5;
      _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
      _item.imagesDownloaded = _tmp_5 != 0;
    }
    if (_cursorIndexOfStarRating != -1) {
      _item.starRating = _cursor.getDouble(_cursorIndexOfStarRating);
    }
    if (_cursorIndexOfWebURL != -1) {
      if (_cursor.isNull(_cursorIndexOfWebURL)) {
        _item.webURL = null;
      } else {
        _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
      }
    }
    if (_cursorIndexOfReviewCount != -1) {
      _item.reviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
    }
    if (_cursorIndexOfPoster != -1) {
      final String _tmp_6;
      if (_cursor.isNull(_cursorIndexOfPoster)) {
        _tmp_6 = null;
      } else {
        _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
      }
      _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
    }
    if (_cursorIndexOfIsPrivate != -1) {
      final int _tmp_7;
      _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
      _item.isPrivate = _tmp_7 != 0;
    }
    if (_cursorIndexOfTotalTries != -1) {
      _item.totalTries = _cursor.getInt(_cursorIndexOfTotalTries);
    }
    if (_cursorIndexOfHasVideos != -1) {
      final int _tmp_8;
      _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
      _item.hasVideos = _tmp_8 != 0;
    }
    // If the caller's query omits id, the object's id stays at its default and cannot be tied back
    // to a table row.
    if (_cursorIndexOfId != -1) {
      _item.id = _cursor.getInt(_cursorIndexOfId);
    }
    if (_cursorIndexOfTitle != -1) {
      if (_cursor.isNull(_cursorIndexOfTitle)) {
        _item.title = null;
      } else {
        _item.title = _cursor.getString(_cursorIndexOfTitle);
      }
    }
    // PhotoUrl is the last column checked; when present, it fills heroPhotoUrl.
    if (_cursorIndexOfHeroPhotoUrl != -1) {
      if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
        _item.heroPhotoUrl = null;
      } else {
        _item.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
      }
    }
    // Returns the object filled from whichever columns the cursor contained.
    return _item;
  }
}
