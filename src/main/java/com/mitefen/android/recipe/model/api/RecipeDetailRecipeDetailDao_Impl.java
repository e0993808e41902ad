/*
 * Stores and loads RecipeDetail objects in the RecipeDetail table through Room. Writes use an
 * INSERT OR REPLACE adapter and a shared DELETE statement that empties the table, and each runs
 * inside its own transaction. The adapter fills 36 numbered placeholders in the column order of
 * its SQL. The fixed queries borrow a pooled RoomSQLiteQuery, look up every column by name first,
 * copy each row into a new RecipeDetail, and then close the cursor and release the query in a
 * finally block. Three converter instances serve both reading and writing. getResults runs a query
 * built by the caller and fills only the columns its result contains.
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
 * All fields are final and are set once in the constructor. Every method that opens a cursor also
 * closes it before returning, so no cursor outlives a call. Reads and writes share the converter
 * instances declared below, so the stored text and timestamp formats match on both sides.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecipeDetailRecipeDetailDao_Impl implements RecipeDetail.RecipeDetailDao {
  // The database that every query and transaction here uses. The insertion adapter and the delete
  // statement are created against this same instance in the constructor, so writes and reads
  // target one database.
  public final RoomDatabase __db;

  // Binds a RecipeDetail into the INSERT OR REPLACE statement. insertRecipeDetail is its only
  // caller in this class, and that method wraps the insert in a transaction.
  public final EntityInsertionAdapter<RecipeDetail> __insertionAdapterOfRecipeDetail;

  // Reusable statement for the DELETE that clears the table. delete pairs each acquire with a
  // release in its finally block, so the statement is handed back even when the delete throws.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  // Converts nutritionInfo to the text stored in the NutritionInfo column and back again. One
  // instance is used by bind and by every read path, so whatever fromNutritionInfo writes,
  // toNutritionInfo must be able to parse.
  public final NutritionInfoConverter __nutritionInfoConverter = new NutritionInfoConverter();

  // Turns lastViewedDate into the Long stored in LastViewedDate and back again. When
  // dateToTimestamp returns null, bind writes SQL NULL. When the column is NULL, the readers pass
  // null into fromTimestamp instead of reading a number.
  public final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  // Serialises the poster object into the Poster text column and rebuilds it on read. A null
  // result from fromUserSnapshot binds NULL, and a NULL column reaches toUserSnapshot as null.
  public final UserSnapshotConverter __userSnapshotConverter = new UserSnapshotConverter();

  // Only stores the database and builds the two statement helpers around it; each helper supplies
  // its SQL text through its own createQuery. Because the helpers are created once here and not
  // per call, every insert and delete reuses the same helper objects.
  public RecipeDetailRecipeDetailDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter pairs createQuery, which gives the statement text, with bind, which
    // fills it for one entity. The placeholder numbers in bind are tied to the column order in
    // createQuery, so adding or reordering a column means renumbering every later bind call.
    this.__insertionAdapterOfRecipeDetail = new EntityInsertionAdapter<RecipeDetail>(__db) {
      @Override
      public String createQuery() {
        // Parameter numbers follow this list: Cuisine is 1, id is 34 and PhotoUrl is 36, which
        // gives 36 columns for 36 question marks. OR REPLACE makes SQLite delete any existing row
        // that would break a uniqueness constraint, such as a repeated key, and then insert the
        // new row. Re-inserting a recipe therefore overwrites it instead of failing.
        return "INSERT OR REPLACE INTO `RecipeDetail` (`Cuisine`,`Category`,`Subcategory`,`Microcategory`,`BookmarkURL`,`Servings`,`MaxImageSquare`,`PrimaryIngredient`,`MedalCount`,`FavoriteCount`,`Instructions`,`YieldUnit`,`TotalMinutes`,`ActiveMinutes`,`NutritionInfo`,`IsRecipeScan`,`NotesCount`,`AllCategoriesText`,`IsSponsored`,`VariantOfRecipeID`,`CollectionID`,`Collection`,`Description`,`IsDownloaded`,`LastViewedDate`,`ImagesDownloaded`,`StarRating`,`WebURL`,`ReviewCount`,`Poster`,`IsPrivate`,`TotalTries`,`HasVideos`,`id`,`Title`,`PhotoUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecipeDetail value) {
        // Nullable text is split between bindNull and bindString, so a missing cuisine is stored
        // as SQL NULL. The readers mirror this with an isNull check that gives back null.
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
        // bookmarkURL is read straight from the field, not through a getter. The readers also
        // assign the field directly, so both sides touch the same member for this column.
        if (value.bookmarkURL == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.bookmarkURL);
        }
        // Servings is stored through bindDouble, so a value such as 2.5 keeps its fraction. The
        // readers use getDouble for the same column.
        stmt.bindDouble(6, value.getServings());
        // The value of getMaxImageSize is stored under the column named MaxImageSquare. The
        // readers look up MaxImageSquare and pass it to setMaxImageSize, so renaming the column
        // here or the lookup there, without the other, would break the round trip.
        stmt.bindLong(7, value.getMaxImageSize());
        if (value.getPrimaryIngredient() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPrimaryIngredient());
        }
        // Counts have no null case. The value is bound with bindLong as returned, and the readers
        // fetch it with getInt and pass it to the matching setter.
        stmt.bindLong(9, value.getMedalCount());
        stmt.bindLong(10, value.getFavoriteCount());
        if (value.instructions == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.instructions);
        }
        // servingUnit goes into the column named YieldUnit, and the readers map YieldUnit back to
        // servingUnit. The field name and the column name differ, so they must be changed
        // together.
        if (value.servingUnit == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.servingUnit);
        }
        // totalMinutes is bound from the field, while activeMinutes comes from its getter. Both
        // are stored with bindLong and have no NULL form.
        stmt.bindLong(13, value.totalMinutes);
        stmt.bindLong(14, value.getActiveMinutes());
        final String _tmp;
        // NutritionInfo is stored as whatever text the converter produces. If the converter
        // returns null, the column is NULL, and a later read hands null back to toNutritionInfo.
        _tmp = __nutritionInfoConverter.fromNutritionInfo(value.nutritionInfo);
        if (_tmp == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp);
        }
        final int _tmp_1;
        // Booleans are stored as integers: true becomes 1 and false becomes 0, so a recipe-scan
        // entry puts 1 in parameter 16. The readers treat any non-zero value as true, and the 0
        // filters in the download queries match exactly the rows written with false.
        _tmp_1 = value.isRecipeScan() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        stmt.bindLong(17, value.getNotesCount());
        if (value.getAllCategoriesText() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAllCategoriesText());
        }
        final int _tmp_2;
        _tmp_2 = value.isSponsored() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        // VariantOfRecipeID and CollectionID are bound as plain numbers with no NULL branch. A
        // recipe without a variant or collection therefore stores whatever value its getter
        // returns.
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
        // isDownloaded is written into IsDownloaded as 1 or 0. getRecipesNotYetDownloaded selects
        // the rows where this column equals 0.
        _tmp_3 = value.isDownloaded ? 1 : 0;
        stmt.bindLong(24, _tmp_3);
        final Long _tmp_4;
        // The last-viewed date is converted to a Long. A null Long becomes SQL NULL; otherwise the
        // number itself is bound with bindLong.
        _tmp_4 = __dateTimeConverter.dateToTimestamp(value.lastViewedDate);
        if (_tmp_4 == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindLong(25, _tmp_4);
        }
        final int _tmp_5;
        // imagesDownloaded is written as 1 or 0, and getRecipesWithImagesNotYetDownloaded selects
        // the rows holding 0 here.
        _tmp_5 = value.imagesDownloaded ? 1 : 0;
        stmt.bindLong(26, _tmp_5);
        // starRating is a double bound with bindDouble, so a fractional rating such as 4.5 is
        // stored as given.
        stmt.bindDouble(27, value.starRating);
        if (value.webURL == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.webURL);
        }
        stmt.bindLong(29, value.reviewCount);
        final String _tmp_6;
        // poster is serialised by the user snapshot converter and stored as text in the Poster
        // column, or as NULL when the converter returns null.
        _tmp_6 = __userSnapshotConverter.fromUserSnapshot(value.poster);
        if (_tmp_6 == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, _tmp_6);
        }
        final int _tmp_7;
        _tmp_7 = value.isPrivate ? 1 : 0;
        stmt.bindLong(31, _tmp_7);
        stmt.bindLong(32, value.totalTries);
        final int _tmp_8;
        _tmp_8 = value.hasVideos ? 1 : 0;
        stmt.bindLong(33, _tmp_8);
        // id is bound as an ordinary value at parameter 34, so the row keeps the id the caller
        // set. If id is the table's key, inserting a second RecipeDetail with a stored id replaces
        // that row because of OR REPLACE.
        stmt.bindLong(34, value.id);
        if (value.getTitle() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getTitle());
        }
        // heroPhotoUrl is stored in the column named PhotoUrl, the last of the 36 parameters. The
        // readers map PhotoUrl back to heroPhotoUrl.
        if (value.heroPhotoUrl == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.heroPhotoUrl);
        }
      }
    };
    // Shared statement whose SQL is the DELETE below; delete acquires it and releases it around
    // each use.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row of RecipeDetail at once.
        final String _query = "DELETE FROM RecipeDetail";
        return _query;
      }
    };
  }

  @Override
  public void insertRecipeDetail(final RecipeDetail recipeDetail) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the recipe through the bind callback above and executes the INSERT OR
      // REPLACE.
      __insertionAdapterOfRecipeDetail.insert(recipeDetail);
      // Success must be marked after the insert and before endTransaction. endTransaction commits
      // only when this flag was set.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs on every path: it commits after a successful insert and rolls back
      // when the insert threw.
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, but the count is not passed back
      // to the caller. On an empty table it deletes nothing and still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release sits in the finally block after endTransaction, so the next acquire can hand out
      // the same statement again.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<RecipeDetail> getAllRecipes() {
    final String _sql = "SELECT * FROM RecipeDetail";
    // Borrows a pooled query object for this SQL with zero bind arguments. It is given back
    // through release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor, and null passes no cancellation signal, so rows
    // are read straight from the returned cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found once by name before the loop and reused for every row.
      // getColumnIndexOrThrow throws if a name such as Cuisine is missing from the result, so a
      // schema and a mapping that drift apart fail here instead of producing half-filled objects.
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
      final int _cursorIndexOfSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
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
      // The list is presized to the row count, so adding items never grows it. With zero rows the
      // loop never runs and this empty list is returned.
      final List<RecipeDetail> _result = new ArrayList<RecipeDetail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecipeDetail _item;
        // A fresh object is made for each row. Every one of the 36 mapped columns below overwrites
        // its field, and any other field keeps what the RecipeDetail constructor set.
        _item = new RecipeDetail();
        final String _tmpCuisine;
        // For text columns, isNull is checked first, so an SQL NULL is passed on as null.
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
        final double _tmpServings;
        // Numeric columns are read with getDouble or getInt without an isNull check, unlike the
        // text columns, so these fields have no null state on the Java side.
        _tmpServings = _cursor.getDouble(_cursorIndexOfServings);
        _item.setServings(_tmpServings);
        final int _tmpMaxImageSize;
        _tmpMaxImageSize = _cursor.getInt(_cursorIndexOfMaxImageSize);
        _item.setMaxImageSize(_tmpMaxImageSize);
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        final int _tmpMedalCount;
        _tmpMedalCount = _cursor.getInt(_cursorIndexOfMedalCount);
        _item.setMedalCount(_tmpMedalCount);
        final int _tmpFavoriteCount;
        _tmpFavoriteCount = _cursor.getInt(_cursorIndexOfFavoriteCount);
        _item.setFavoriteCount(_tmpFavoriteCount);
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
        final int _tmpTotalMinutes;
        _tmpTotalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.totalMinutes = _tmpTotalMinutes;
        final int _tmpActiveMinutes;
        _tmpActiveMinutes = _cursor.getInt(_cursorIndexOfActiveMinutes);
        _item.setActiveMinutes(_tmpActiveMinutes);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        // The raw NutritionInfo text, or null for an SQL NULL, is turned back into an object by
        // the same converter instance that produced it in bind.
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final boolean _tmpIsRecipeScan;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        // Any non-zero stored integer counts as true: 1 gives true, 0 gives false, and 2 would
        // also give true.
        _tmpIsRecipeScan = _tmp_1 != 0;
        _item.setRecipeScan(_tmpIsRecipeScan);
        final int _tmpNotesCount;
        _tmpNotesCount = _cursor.getInt(_cursorIndexOfNotesCount);
        _item.setNotesCount(_tmpNotesCount);
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final boolean _tmpSponsored;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSponsored);
        _tmpSponsored = _tmp_2 != 0;
        _item.setSponsored(_tmpSponsored);
        final int _tmpVariantOfRecipeID;
        _tmpVariantOfRecipeID = _cursor.getInt(_cursorIndexOfVariantOfRecipeID);
        _item.setVariantOfRecipeID(_tmpVariantOfRecipeID);
        final int _tmpCollectionId;
        _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
        _item.setCollectionId(_tmpCollectionId);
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
        final boolean _tmpIsDownloaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_3 != 0;
        _item.isDownloaded = _tmpIsDownloaded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        // A NULL LastViewedDate reaches fromTimestamp as a null Long; otherwise the stored number
        // is converted back to the date type.
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final boolean _tmpImagesDownloaded;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _tmpImagesDownloaded = _tmp_5 != 0;
        _item.imagesDownloaded = _tmpImagesDownloaded;
        final double _tmpStarRating;
        _tmpStarRating = _cursor.getDouble(_cursorIndexOfStarRating);
        _item.starRating = _tmpStarRating;
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        final int _tmpReviewCount;
        _tmpReviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        _item.reviewCount = _tmpReviewCount;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        // The Poster text is rebuilt into a user snapshot by the converter, and a NULL column
        // passes null in.
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final boolean _tmpIsPrivate;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_7 != 0;
        _item.isPrivate = _tmpIsPrivate;
        final int _tmpTotalTries;
        _tmpTotalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        _item.totalTries = _tmpTotalTries;
        final boolean _tmpHasVideos;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _tmpHasVideos = _tmp_8 != 0;
        _item.hasVideos = _tmpHasVideos;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        // id is read as an int; it is the same column that getRecipeDetailById filters on.
        _item.id = _tmpId;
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
        // Items are appended in cursor order, so the list keeps the row order the query produced.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled query happen in finally, so both are
      // freed even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getAllRecipeDetailCount() {
    final String _sql = "SELECT COUNT(id) FROM RecipeDetail";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY yields one row, so moveToFirst normally succeeds and column
      // 0 holds the count. The else branch returns 0 if no row comes back.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool whether or not reading the count
      // threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecipeDetail getRecipeDetailById(final int recipeId) {
    final String _sql = "SELECT * FROM RecipeDetail WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int recipeId is bound with bindLong to the single placeholder at position 1; for
    // example, recipeId 42 makes the query compare id == 42.
    _statement.bindLong(_argIndex, recipeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups happen before moveToFirst, so a missing column throws even when no recipe
      // has the requested id.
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
      final int _cursorIndexOfSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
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
      // moveToFirst returns false on an empty result, which leads to the null return below instead
      // of building an object.
      if(_cursor.moveToFirst()) {
        _result = new RecipeDetail();
        final String _tmpCuisine;
        if (_cursor.isNull(_cursorIndexOfCuisine)) {
          _tmpCuisine = null;
        } else {
          _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
        }
        _result.setCuisine(_tmpCuisine);
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        _result.setCategory(_tmpCategory);
        final String _tmpSubcategory;
        if (_cursor.isNull(_cursorIndexOfSubcategory)) {
          _tmpSubcategory = null;
        } else {
          _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
        }
        _result.setSubcategory(_tmpSubcategory);
        final String _tmpMicrocategory;
        if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
          _tmpMicrocategory = null;
        } else {
          _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
        }
        _result.setMicrocategory(_tmpMicrocategory);
        if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
          _result.bookmarkURL = null;
        } else {
          _result.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
        }
        final double _tmpServings;
        _tmpServings = _cursor.getDouble(_cursorIndexOfServings);
        _result.setServings(_tmpServings);
        final int _tmpMaxImageSize;
        _tmpMaxImageSize = _cursor.getInt(_cursorIndexOfMaxImageSize);
        _result.setMaxImageSize(_tmpMaxImageSize);
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _result.setPrimaryIngredient(_tmpPrimaryIngredient);
        final int _tmpMedalCount;
        _tmpMedalCount = _cursor.getInt(_cursorIndexOfMedalCount);
        _result.setMedalCount(_tmpMedalCount);
        final int _tmpFavoriteCount;
        _tmpFavoriteCount = _cursor.getInt(_cursorIndexOfFavoriteCount);
        _result.setFavoriteCount(_tmpFavoriteCount);
        if (_cursor.isNull(_cursorIndexOfInstructions)) {
          _result.instructions = null;
        } else {
          _result.instructions = _cursor.getString(_cursorIndexOfInstructions);
        }
        if (_cursor.isNull(_cursorIndexOfServingUnit)) {
          _result.servingUnit = null;
        } else {
          _result.servingUnit = _cursor.getString(_cursorIndexOfServingUnit);
        }
        final int _tmpTotalMinutes;
        _tmpTotalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _result.totalMinutes = _tmpTotalMinutes;
        final int _tmpActiveMinutes;
        _tmpActiveMinutes = _cursor.getInt(_cursorIndexOfActiveMinutes);
        _result.setActiveMinutes(_tmpActiveMinutes);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _result.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final boolean _tmpIsRecipeScan;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _tmpIsRecipeScan = _tmp_1 != 0;
        _result.setRecipeScan(_tmpIsRecipeScan);
        final int _tmpNotesCount;
        _tmpNotesCount = _cursor.getInt(_cursorIndexOfNotesCount);
        _result.setNotesCount(_tmpNotesCount);
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _result.setAllCategoriesText(_tmpAllCategoriesText);
        final boolean _tmpSponsored;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSponsored);
        _tmpSponsored = _tmp_2 != 0;
        _result.setSponsored(_tmpSponsored);
        final int _tmpVariantOfRecipeID;
        _tmpVariantOfRecipeID = _cursor.getInt(_cursorIndexOfVariantOfRecipeID);
        _result.setVariantOfRecipeID(_tmpVariantOfRecipeID);
        final int _tmpCollectionId;
        _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
        _result.setCollectionId(_tmpCollectionId);
        final String _tmpCollection;
        if (_cursor.isNull(_cursorIndexOfCollection)) {
          _tmpCollection = null;
        } else {
          _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
        }
        _result.setCollection(_tmpCollection);
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _result.setDescription(_tmpDescription);
        final boolean _tmpIsDownloaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_3 != 0;
        _result.isDownloaded = _tmpIsDownloaded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _result.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final boolean _tmpImagesDownloaded;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _tmpImagesDownloaded = _tmp_5 != 0;
        _result.imagesDownloaded = _tmpImagesDownloaded;
        final double _tmpStarRating;
        _tmpStarRating = _cursor.getDouble(_cursorIndexOfStarRating);
        _result.starRating = _tmpStarRating;
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _result.webURL = null;
        } else {
          _result.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        final int _tmpReviewCount;
        _tmpReviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        _result.reviewCount = _tmpReviewCount;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _result.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final boolean _tmpIsPrivate;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_7 != 0;
        _result.isPrivate = _tmpIsPrivate;
        final int _tmpTotalTries;
        _tmpTotalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        _result.totalTries = _tmpTotalTries;
        final boolean _tmpHasVideos;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _tmpHasVideos = _tmp_8 != 0;
        _result.hasVideos = _tmpHasVideos;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
          _result.heroPhotoUrl = null;
        } else {
          _result.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
        }
      } else {
        // No row matched, so callers must handle a null result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecipeDetail> getRecipesNotYetDownloaded() {
    final String _sql = "SELECT * FROM RecipeDetail WHERE IsDownloaded == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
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
      final int _cursorIndexOfSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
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
      // Presized to the number of matching rows, and left empty when none match.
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
        final double _tmpServings;
        _tmpServings = _cursor.getDouble(_cursorIndexOfServings);
        _item.setServings(_tmpServings);
        final int _tmpMaxImageSize;
        _tmpMaxImageSize = _cursor.getInt(_cursorIndexOfMaxImageSize);
        _item.setMaxImageSize(_tmpMaxImageSize);
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        final int _tmpMedalCount;
        _tmpMedalCount = _cursor.getInt(_cursorIndexOfMedalCount);
        _item.setMedalCount(_tmpMedalCount);
        final int _tmpFavoriteCount;
        _tmpFavoriteCount = _cursor.getInt(_cursorIndexOfFavoriteCount);
        _item.setFavoriteCount(_tmpFavoriteCount);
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
        final int _tmpTotalMinutes;
        _tmpTotalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.totalMinutes = _tmpTotalMinutes;
        final int _tmpActiveMinutes;
        _tmpActiveMinutes = _cursor.getInt(_cursorIndexOfActiveMinutes);
        _item.setActiveMinutes(_tmpActiveMinutes);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final boolean _tmpIsRecipeScan;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _tmpIsRecipeScan = _tmp_1 != 0;
        _item.setRecipeScan(_tmpIsRecipeScan);
        final int _tmpNotesCount;
        _tmpNotesCount = _cursor.getInt(_cursorIndexOfNotesCount);
        _item.setNotesCount(_tmpNotesCount);
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final boolean _tmpSponsored;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSponsored);
        _tmpSponsored = _tmp_2 != 0;
        _item.setSponsored(_tmpSponsored);
        final int _tmpVariantOfRecipeID;
        _tmpVariantOfRecipeID = _cursor.getInt(_cursorIndexOfVariantOfRecipeID);
        _item.setVariantOfRecipeID(_tmpVariantOfRecipeID);
        final int _tmpCollectionId;
        _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
        _item.setCollectionId(_tmpCollectionId);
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
        final boolean _tmpIsDownloaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_3 != 0;
        // For rows returned by this query the stored value is 0, so isDownloaded is set to false
        // on every item in this list.
        _item.isDownloaded = _tmpIsDownloaded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final boolean _tmpImagesDownloaded;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _tmpImagesDownloaded = _tmp_5 != 0;
        _item.imagesDownloaded = _tmpImagesDownloaded;
        final double _tmpStarRating;
        _tmpStarRating = _cursor.getDouble(_cursorIndexOfStarRating);
        _item.starRating = _tmpStarRating;
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        final int _tmpReviewCount;
        _tmpReviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        _item.reviewCount = _tmpReviewCount;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final boolean _tmpIsPrivate;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_7 != 0;
        _item.isPrivate = _tmpIsPrivate;
        final int _tmpTotalTries;
        _tmpTotalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        _item.totalTries = _tmpTotalTries;
        final boolean _tmpHasVideos;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _tmpHasVideos = _tmp_8 != 0;
        _item.hasVideos = _tmpHasVideos;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecipeDetail> getRecipesWithImagesNotYetDownloaded() {
    final String _sql = "SELECT * FROM RecipeDetail WHERE ImagesDownloaded == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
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
      final int _cursorIndexOfSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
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
      // Presized to the number of rows whose ImagesDownloaded is 0, and left empty when none
      // match.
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
        final double _tmpServings;
        _tmpServings = _cursor.getDouble(_cursorIndexOfServings);
        _item.setServings(_tmpServings);
        final int _tmpMaxImageSize;
        _tmpMaxImageSize = _cursor.getInt(_cursorIndexOfMaxImageSize);
        _item.setMaxImageSize(_tmpMaxImageSize);
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        final int _tmpMedalCount;
        _tmpMedalCount = _cursor.getInt(_cursorIndexOfMedalCount);
        _item.setMedalCount(_tmpMedalCount);
        final int _tmpFavoriteCount;
        _tmpFavoriteCount = _cursor.getInt(_cursorIndexOfFavoriteCount);
        _item.setFavoriteCount(_tmpFavoriteCount);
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
        final int _tmpTotalMinutes;
        _tmpTotalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.totalMinutes = _tmpTotalMinutes;
        final int _tmpActiveMinutes;
        _tmpActiveMinutes = _cursor.getInt(_cursorIndexOfActiveMinutes);
        _item.setActiveMinutes(_tmpActiveMinutes);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final boolean _tmpIsRecipeScan;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _tmpIsRecipeScan = _tmp_1 != 0;
        _item.setRecipeScan(_tmpIsRecipeScan);
        final int _tmpNotesCount;
        _tmpNotesCount = _cursor.getInt(_cursorIndexOfNotesCount);
        _item.setNotesCount(_tmpNotesCount);
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final boolean _tmpSponsored;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSponsored);
        _tmpSponsored = _tmp_2 != 0;
        _item.setSponsored(_tmpSponsored);
        final int _tmpVariantOfRecipeID;
        _tmpVariantOfRecipeID = _cursor.getInt(_cursorIndexOfVariantOfRecipeID);
        _item.setVariantOfRecipeID(_tmpVariantOfRecipeID);
        final int _tmpCollectionId;
        _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
        _item.setCollectionId(_tmpCollectionId);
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
        final boolean _tmpIsDownloaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_3 != 0;
        _item.isDownloaded = _tmpIsDownloaded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final boolean _tmpImagesDownloaded;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _tmpImagesDownloaded = _tmp_5 != 0;
        // The filter guarantees a stored 0 here, so imagesDownloaded is false on every item this
        // method returns.
        _item.imagesDownloaded = _tmpImagesDownloaded;
        final double _tmpStarRating;
        _tmpStarRating = _cursor.getDouble(_cursorIndexOfStarRating);
        _item.starRating = _tmpStarRating;
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        final int _tmpReviewCount;
        _tmpReviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        _item.reviewCount = _tmpReviewCount;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final boolean _tmpIsPrivate;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_7 != 0;
        _item.isPrivate = _tmpIsPrivate;
        final int _tmpTotalTries;
        _tmpTotalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        _item.totalTries = _tmpTotalTries;
        final boolean _tmpHasVideos;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _tmpHasVideos = _tmp_8 != 0;
        _item.hasVideos = _tmpHasVideos;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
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
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the linked recipes sorted by title, using the join explained at its SQL. Each joined
  // row is mapped into its own RecipeDetail, so a recipe linked twice yields two separate objects
  // read from the same RecipeDetail row. An empty list comes back when no link reaches an existing
  // folder.
  @Override
  public List<RecipeDetail> getRecipesListForMyRecipes() {
    // Only RecipeDetail's columns are selected over the two inner joins, so the id columns of
    // MyRecipes and Folder cannot shadow the recipe's own id. A recipe is included only if some MyRecipes row points at it and that row's
    // folderName matches an existing Folder name. There is no GROUP BY, so a recipe linked from
    // several MyRecipes rows appears once per link. ORDER BY Title ASC puts NULL titles first,
    // because SQLite sorts NULL below any text.
    final String _sql = "SELECT RecipeDetail.* FROM RecipeDetail INNER JOIN MyRecipes ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name ORDER BY Title ASC";
    // Zero bind arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The RecipeDetail columns are resolved by name in the joined result.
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
      final int _cursorIndexOfSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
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
      // The names id, LastViewedDate and IsDownloaded are looked up a second time. The values
      // read through these indices overwrite the ones mapped earlier in the loop.
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLastViewedDate_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "LastViewedDate");
      final int _cursorIndexOfIsDownloaded_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownloaded");
      // Presized to the number of joined rows, which can be larger than the number of distinct
      // recipes when a recipe has several links.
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
        final double _tmpServings;
        _tmpServings = _cursor.getDouble(_cursorIndexOfServings);
        _item.setServings(_tmpServings);
        final int _tmpMaxImageSize;
        _tmpMaxImageSize = _cursor.getInt(_cursorIndexOfMaxImageSize);
        _item.setMaxImageSize(_tmpMaxImageSize);
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        final int _tmpMedalCount;
        _tmpMedalCount = _cursor.getInt(_cursorIndexOfMedalCount);
        _item.setMedalCount(_tmpMedalCount);
        final int _tmpFavoriteCount;
        _tmpFavoriteCount = _cursor.getInt(_cursorIndexOfFavoriteCount);
        _item.setFavoriteCount(_tmpFavoriteCount);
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
        final int _tmpTotalMinutes;
        _tmpTotalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.totalMinutes = _tmpTotalMinutes;
        final int _tmpActiveMinutes;
        _tmpActiveMinutes = _cursor.getInt(_cursorIndexOfActiveMinutes);
        _item.setActiveMinutes(_tmpActiveMinutes);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final boolean _tmpIsRecipeScan;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _tmpIsRecipeScan = _tmp_1 != 0;
        _item.setRecipeScan(_tmpIsRecipeScan);
        final int _tmpNotesCount;
        _tmpNotesCount = _cursor.getInt(_cursorIndexOfNotesCount);
        _item.setNotesCount(_tmpNotesCount);
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final boolean _tmpSponsored;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSponsored);
        _tmpSponsored = _tmp_2 != 0;
        _item.setSponsored(_tmpSponsored);
        final int _tmpVariantOfRecipeID;
        _tmpVariantOfRecipeID = _cursor.getInt(_cursorIndexOfVariantOfRecipeID);
        _item.setVariantOfRecipeID(_tmpVariantOfRecipeID);
        final int _tmpCollectionId;
        _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
        _item.setCollectionId(_tmpCollectionId);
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
        final boolean _tmpIsDownloaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_3 != 0;
        _item.isDownloaded = _tmpIsDownloaded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final boolean _tmpImagesDownloaded;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _tmpImagesDownloaded = _tmp_5 != 0;
        _item.imagesDownloaded = _tmpImagesDownloaded;
        final double _tmpStarRating;
        _tmpStarRating = _cursor.getDouble(_cursorIndexOfStarRating);
        _item.starRating = _tmpStarRating;
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        final int _tmpReviewCount;
        _tmpReviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        _item.reviewCount = _tmpReviewCount;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final boolean _tmpIsPrivate;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_7 != 0;
        _item.isPrivate = _tmpIsPrivate;
        final int _tmpTotalTries;
        _tmpTotalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        _item.totalTries = _tmpTotalTries;
        final boolean _tmpHasVideos;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _tmpHasVideos = _tmp_8 != 0;
        _item.hasVideos = _tmpHasVideos;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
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
        final int _tmpId_1;
        _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
        _item.id = _tmpId_1;
        final Long _tmp_9;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate_1)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getLong(_cursorIndexOfLastViewedDate_1);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_9);
        final boolean _tmpIsDownloaded_1;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsDownloaded_1);
        _tmpIsDownloaded_1 = _tmp_10 != 0;
        _item.isDownloaded = _tmpIsDownloaded_1;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecipeDetail> getRecipesInFolder(final String tempFolderName) {
    // GROUP BY is applied before ORDER BY Title ASC, so sorting works on one row per recipe, and
    // recipes with a NULL title come first.
    final String _sql = "SELECT RecipeDetail.* FROM RecipeDetail INNER JOIN MyRecipes ON RecipeDetail.id = MyRecipes.recipeId INNER JOIN Folder AS MyFolders ON MyRecipes.folderName = MyFolders.name WHERE folderName == ? GROUP BY RecipeDetail.id ORDER BY Title ASC";
    // One bind argument for the single folderName placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name is bound as SQL NULL. Because folderName == NULL is never true, that call
    // returns an empty list rather than recipes with no folder.
    if (tempFolderName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tempFolderName);
    }
    __db.assertNotSuspendingTransaction();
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
      final int _cursorIndexOfSponsored = CursorUtil.getColumnIndexOrThrow(_cursor, "IsSponsored");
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
      // These three indices are found by the same names as the earlier id, LastViewedDate and
      // IsDownloaded lookups. The loop reads those columns again through them just before adding
      // each item.
      final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLastViewedDate_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "LastViewedDate");
      final int _cursorIndexOfIsDownloaded_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "IsDownloaded");
      // With GROUP BY RecipeDetail.id, each recipe gives one row, so this capacity equals the
      // number of distinct recipes in the folder.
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
        final double _tmpServings;
        _tmpServings = _cursor.getDouble(_cursorIndexOfServings);
        _item.setServings(_tmpServings);
        final int _tmpMaxImageSize;
        _tmpMaxImageSize = _cursor.getInt(_cursorIndexOfMaxImageSize);
        _item.setMaxImageSize(_tmpMaxImageSize);
        final String _tmpPrimaryIngredient;
        if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
          _tmpPrimaryIngredient = null;
        } else {
          _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
        }
        _item.setPrimaryIngredient(_tmpPrimaryIngredient);
        final int _tmpMedalCount;
        _tmpMedalCount = _cursor.getInt(_cursorIndexOfMedalCount);
        _item.setMedalCount(_tmpMedalCount);
        final int _tmpFavoriteCount;
        _tmpFavoriteCount = _cursor.getInt(_cursorIndexOfFavoriteCount);
        _item.setFavoriteCount(_tmpFavoriteCount);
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
        final int _tmpTotalMinutes;
        _tmpTotalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
        _item.totalMinutes = _tmpTotalMinutes;
        final int _tmpActiveMinutes;
        _tmpActiveMinutes = _cursor.getInt(_cursorIndexOfActiveMinutes);
        _item.setActiveMinutes(_tmpActiveMinutes);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
        }
        _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
        final boolean _tmpIsRecipeScan;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
        _tmpIsRecipeScan = _tmp_1 != 0;
        _item.setRecipeScan(_tmpIsRecipeScan);
        final int _tmpNotesCount;
        _tmpNotesCount = _cursor.getInt(_cursorIndexOfNotesCount);
        _item.setNotesCount(_tmpNotesCount);
        final String _tmpAllCategoriesText;
        if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
          _tmpAllCategoriesText = null;
        } else {
          _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
        }
        _item.setAllCategoriesText(_tmpAllCategoriesText);
        final boolean _tmpSponsored;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSponsored);
        _tmpSponsored = _tmp_2 != 0;
        _item.setSponsored(_tmpSponsored);
        final int _tmpVariantOfRecipeID;
        _tmpVariantOfRecipeID = _cursor.getInt(_cursorIndexOfVariantOfRecipeID);
        _item.setVariantOfRecipeID(_tmpVariantOfRecipeID);
        final int _tmpCollectionId;
        _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
        _item.setCollectionId(_tmpCollectionId);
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
        final boolean _tmpIsDownloaded;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
        _tmpIsDownloaded = _tmp_3 != 0;
        _item.isDownloaded = _tmpIsDownloaded;
        final Long _tmp_4;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
        final boolean _tmpImagesDownloaded;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
        _tmpImagesDownloaded = _tmp_5 != 0;
        _item.imagesDownloaded = _tmpImagesDownloaded;
        final double _tmpStarRating;
        _tmpStarRating = _cursor.getDouble(_cursorIndexOfStarRating);
        _item.starRating = _tmpStarRating;
        if (_cursor.isNull(_cursorIndexOfWebURL)) {
          _item.webURL = null;
        } else {
          _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
        }
        final int _tmpReviewCount;
        _tmpReviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
        _item.reviewCount = _tmpReviewCount;
        final String _tmp_6;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getString(_cursorIndexOfPoster);
        }
        _item.poster = __userSnapshotConverter.toUserSnapshot(_tmp_6);
        final boolean _tmpIsPrivate;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
        _tmpIsPrivate = _tmp_7 != 0;
        _item.isPrivate = _tmpIsPrivate;
        final int _tmpTotalTries;
        _tmpTotalTries = _cursor.getInt(_cursorIndexOfTotalTries);
        _item.totalTries = _tmpTotalTries;
        final boolean _tmpHasVideos;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
        _tmpHasVideos = _tmp_8 != 0;
        _item.hasVideos = _tmpHasVideos;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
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
        final int _tmpId_1;
        _tmpId_1 = _cursor.getInt(_cursorIndexOfId_1);
        _item.id = _tmpId_1;
        final Long _tmp_9;
        if (_cursor.isNull(_cursorIndexOfLastViewedDate_1)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getLong(_cursorIndexOfLastViewedDate_1);
        }
        _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_9);
        final boolean _tmpIsDownloaded_1;
        final int _tmp_10;
        _tmp_10 = _cursor.getInt(_cursorIndexOfIsDownloaded_1);
        _tmpIsDownloaded_1 = _tmp_10 != 0;
        _item.isDownloaded = _tmpIsDownloaded_1;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RecipeDetail> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller's query and its own bound arguments are passed on unchanged. false means no
    // cursor copy, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<RecipeDetail> _result = new ArrayList<RecipeDetail>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecipeDetail _item;
        // The converter looks up the column indices again for each row and reads only the current
        // row, so only this loop moves the cursor.
        _item = __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeDetail(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Static hook listing extra type converter classes this DAO needs. It returns an empty list, and
  // the three converters used here are created directly as fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one RecipeDetail from the cursor's current row without moving the cursor. Each field is
  // set only when its column exists in the result. For example, a query that selects only id and
  // Title fills id and title and leaves every other field as the constructor set it. The fixed
  // queries would throw in that case instead.
  public final RecipeDetail __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeDetail(final Cursor _cursor) {
    // Unlike getColumnIndexOrThrow in the fixed queries, getColumnIndex returns -1 for a name
    // missing from the result instead of throwing, and the checks below rely on that.
    final int _cursorIndexOfCuisine = _cursor.getColumnIndex("Cuisine");
    final int _cursorIndexOfCategory = _cursor.getColumnIndex("Category");
    final int _cursorIndexOfSubcategory = _cursor.getColumnIndex("Subcategory");
    final int _cursorIndexOfMicrocategory = _cursor.getColumnIndex("Microcategory");
    final int _cursorIndexOfBookmarkURL = _cursor.getColumnIndex("BookmarkURL");
    final int _cursorIndexOfServings = _cursor.getColumnIndex("Servings");
    final int _cursorIndexOfMaxImageSize = _cursor.getColumnIndex("MaxImageSquare");
    final int _cursorIndexOfPrimaryIngredient = _cursor.getColumnIndex("PrimaryIngredient");
    final int _cursorIndexOfMedalCount = _cursor.getColumnIndex("MedalCount");
    final int _cursorIndexOfFavoriteCount = _cursor.getColumnIndex("FavoriteCount");
    final int _cursorIndexOfInstructions = _cursor.getColumnIndex("Instructions");
    final int _cursorIndexOfServingUnit = _cursor.getColumnIndex("YieldUnit");
    final int _cursorIndexOfTotalMinutes = _cursor.getColumnIndex("TotalMinutes");
    final int _cursorIndexOfActiveMinutes = _cursor.getColumnIndex("ActiveMinutes");
    final int _cursorIndexOfNutritionInfo = _cursor.getColumnIndex("NutritionInfo");
    final int _cursorIndexOfIsRecipeScan = _cursor.getColumnIndex("IsRecipeScan");
    final int _cursorIndexOfNotesCount = _cursor.getColumnIndex("NotesCount");
    final int _cursorIndexOfAllCategoriesText = _cursor.getColumnIndex("AllCategoriesText");
    final int _cursorIndexOfSponsored = _cursor.getColumnIndex("IsSponsored");
    final int _cursorIndexOfVariantOfRecipeID = _cursor.getColumnIndex("VariantOfRecipeID");
    final int _cursorIndexOfCollectionId = _cursor.getColumnIndex("CollectionID");
    final int _cursorIndexOfCollection = _cursor.getColumnIndex("Collection");
    final int _cursorIndexOfDescription = _cursor.getColumnIndex("Description");
    final int _cursorIndexOfIsDownloaded = _cursor.getColumnIndex("IsDownloaded");
    final int _cursorIndexOfLastViewedDate = _cursor.getColumnIndex("LastViewedDate");
    final int _cursorIndexOfImagesDownloaded = _cursor.getColumnIndex("ImagesDownloaded");
    final int _cursorIndexOfStarRating = _cursor.getColumnIndex("StarRating");
    final int _cursorIndexOfWebURL = _cursor.getColumnIndex("WebURL");
    final int _cursorIndexOfReviewCount = _cursor.getColumnIndex("ReviewCount");
    final int _cursorIndexOfPoster = _cursor.getColumnIndex("Poster");
    final int _cursorIndexOfIsPrivate = _cursor.getColumnIndex("IsPrivate");
    final int _cursorIndexOfTotalTries = _cursor.getColumnIndex("TotalTries");
    final int _cursorIndexOfHasVideos = _cursor.getColumnIndex("HasVideos");
    final int _cursorIndexOfId = _cursor.getColumnIndex("id");
    final int _cursorIndexOfTitle = _cursor.getColumnIndex("Title");
    final int _cursorIndexOfHeroPhotoUrl = _cursor.getColumnIndex("PhotoUrl");
    final RecipeDetail _item;
    _item = new RecipeDetail();
    // Each block is guarded by != -1, so a missing column skips its field entirely. A column that
    // is present but NULL still sets the text field to null.
    if (_cursorIndexOfCuisine != -1) {
      final String _tmpCuisine;
      if (_cursor.isNull(_cursorIndexOfCuisine)) {
        _tmpCuisine = null;
      } else {
        _tmpCuisine = _cursor.getString(_cursorIndexOfCuisine);
      }
      _item.setCuisine(_tmpCuisine);
    }
    if (_cursorIndexOfCategory != -1) {
      final String _tmpCategory;
      if (_cursor.isNull(_cursorIndexOfCategory)) {
        _tmpCategory = null;
      } else {
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
      }
      _item.setCategory(_tmpCategory);
    }
    if (_cursorIndexOfSubcategory != -1) {
      final String _tmpSubcategory;
      if (_cursor.isNull(_cursorIndexOfSubcategory)) {
        _tmpSubcategory = null;
      } else {
        _tmpSubcategory = _cursor.getString(_cursorIndexOfSubcategory);
      }
      _item.setSubcategory(_tmpSubcategory);
    }
    if (_cursorIndexOfMicrocategory != -1) {
      final String _tmpMicrocategory;
      if (_cursor.isNull(_cursorIndexOfMicrocategory)) {
        _tmpMicrocategory = null;
      } else {
        _tmpMicrocategory = _cursor.getString(_cursorIndexOfMicrocategory);
      }
      _item.setMicrocategory(_tmpMicrocategory);
    }
    if (_cursorIndexOfBookmarkURL != -1) {
      if (_cursor.isNull(_cursorIndexOfBookmarkURL)) {
        _item.bookmarkURL = null;
      } else {
        _item.bookmarkURL = _cursor.getString(_cursorIndexOfBookmarkURL);
      }
    }
    // Numeric and boolean columns have no null branch. When present they are read with getDouble
    // or getInt and assigned; when absent the field is left untouched.
    if (_cursorIndexOfServings != -1) {
      final double _tmpServings;
      _tmpServings = _cursor.getDouble(_cursorIndexOfServings);
      _item.setServings(_tmpServings);
    }
    if (_cursorIndexOfMaxImageSize != -1) {
      final int _tmpMaxImageSize;
      _tmpMaxImageSize = _cursor.getInt(_cursorIndexOfMaxImageSize);
      _item.setMaxImageSize(_tmpMaxImageSize);
    }
    if (_cursorIndexOfPrimaryIngredient != -1) {
      final String _tmpPrimaryIngredient;
      if (_cursor.isNull(_cursorIndexOfPrimaryIngredient)) {
        _tmpPrimaryIngredient = null;
      } else {
        _tmpPrimaryIngredient = _cursor.getString(_cursorIndexOfPrimaryIngredient);
      }
      _item.setPrimaryIngredient(_tmpPrimaryIngredient);
    }
    if (_cursorIndexOfMedalCount != -1) {
      final int _tmpMedalCount;
      _tmpMedalCount = _cursor.getInt(_cursorIndexOfMedalCount);
      _item.setMedalCount(_tmpMedalCount);
    }
    if (_cursorIndexOfFavoriteCount != -1) {
      final int _tmpFavoriteCount;
      _tmpFavoriteCount = _cursor.getInt(_cursorIndexOfFavoriteCount);
      _item.setFavoriteCount(_tmpFavoriteCount);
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
      final int _tmpTotalMinutes;
      _tmpTotalMinutes = _cursor.getInt(_cursorIndexOfTotalMinutes);
      _item.totalMinutes = _tmpTotalMinutes;
    }
    if (_cursorIndexOfActiveMinutes != -1) {
      final int _tmpActiveMinutes;
      _tmpActiveMinutes = _cursor.getInt(_cursorIndexOfActiveMinutes);
      _item.setActiveMinutes(_tmpActiveMinutes);
    }
    if (_cursorIndexOfNutritionInfo != -1) {
      final String _tmp;
      if (_cursor.isNull(_cursorIndexOfNutritionInfo)) {
        _tmp = null;
      } else {
        _tmp = _cursor.getString(_cursorIndexOfNutritionInfo);
      }
      // Runs only when NutritionInfo is in the result; otherwise the converter is not called and
      // nutritionInfo keeps its constructor value.
      _item.nutritionInfo = __nutritionInfoConverter.toNutritionInfo(_tmp);
    }
    if (_cursorIndexOfIsRecipeScan != -1) {
      final boolean _tmpIsRecipeScan;
      final int _tmp_1;
      _tmp_1 = _cursor.getInt(_cursorIndexOfIsRecipeScan);
      _tmpIsRecipeScan = _tmp_1 != 0;
      _item.setRecipeScan(_tmpIsRecipeScan);
    }
    if (_cursorIndexOfNotesCount != -1) {
      final int _tmpNotesCount;
      _tmpNotesCount = _cursor.getInt(_cursorIndexOfNotesCount);
      _item.setNotesCount(_tmpNotesCount);
    }
    if (_cursorIndexOfAllCategoriesText != -1) {
      final String _tmpAllCategoriesText;
      if (_cursor.isNull(_cursorIndexOfAllCategoriesText)) {
        _tmpAllCategoriesText = null;
      } else {
        _tmpAllCategoriesText = _cursor.getString(_cursorIndexOfAllCategoriesText);
      }
      _item.setAllCategoriesText(_tmpAllCategoriesText);
    }
    if (_cursorIndexOfSponsored != -1) {
      final boolean _tmpSponsored;
      final int _tmp_2;
      _tmp_2 = _cursor.getInt(_cursorIndexOfSponsored);
      _tmpSponsored = _tmp_2 != 0;
      _item.setSponsored(_tmpSponsored);
    }
    if (_cursorIndexOfVariantOfRecipeID != -1) {
      final int _tmpVariantOfRecipeID;
      _tmpVariantOfRecipeID = _cursor.getInt(_cursorIndexOfVariantOfRecipeID);
      _item.setVariantOfRecipeID(_tmpVariantOfRecipeID);
    }
    if (_cursorIndexOfCollectionId != -1) {
      final int _tmpCollectionId;
      _tmpCollectionId = _cursor.getInt(_cursorIndexOfCollectionId);
      _item.setCollectionId(_tmpCollectionId);
    }
    if (_cursorIndexOfCollection != -1) {
      final String _tmpCollection;
      if (_cursor.isNull(_cursorIndexOfCollection)) {
        _tmpCollection = null;
      } else {
        _tmpCollection = _cursor.getString(_cursorIndexOfCollection);
      }
      _item.setCollection(_tmpCollection);
    }
    if (_cursorIndexOfDescription != -1) {
      final String _tmpDescription;
      if (_cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
      }
      _item.setDescription(_tmpDescription);
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final boolean _tmpIsDownloaded;
      final int _tmp_3;
      _tmp_3 = _cursor.getInt(_cursorIndexOfIsDownloaded);
      // Stored integers map to booleans as elsewhere: 0 is false and any other value is true.
      _tmpIsDownloaded = _tmp_3 != 0;
      _item.isDownloaded = _tmpIsDownloaded;
    }
    if (_cursorIndexOfLastViewedDate != -1) {
      final Long _tmp_4;
      if (_cursor.isNull(_cursorIndexOfLastViewedDate)) {
        _tmp_4 = null;
      } else {
        _tmp_4 = _cursor.getLong(_cursorIndexOfLastViewedDate);
      }
      // LastViewedDate is converted back only when the query selected it, and a NULL value passes
      // null into fromTimestamp.
      _item.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp_4);
    }
    if (_cursorIndexOfImagesDownloaded != -1) {
      final boolean _tmpImagesDownloaded;
      final int _tmp_5;
      _tmp_5 = _cursor.getInt(_cursorIndexOfImagesDownloaded);
      _tmpImagesDownloaded = _tmp_5 != 0;
      _item.imagesDownloaded = _tmpImagesDownloaded;
    }
    if (_cursorIndexOfStarRating != -1) {
      final double _tmpStarRating;
      _tmpStarRating = _cursor.getDouble(_cursorIndexOfStarRating);
      _item.starRating = _tmpStarRating;
    }
    if (_cursorIndexOfWebURL != -1) {
      if (_cursor.isNull(_cursorIndexOfWebURL)) {
        _item.webURL = null;
      } else {
        _item.webURL = _cursor.getString(_cursorIndexOfWebURL);
      }
    }
    if (_cursorIndexOfReviewCount != -1) {
      final int _tmpReviewCount;
      _tmpReviewCount = _cursor.getInt(_cursorIndexOfReviewCount);
      _item.reviewCount = _tmpReviewCount;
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
      final boolean _tmpIsPrivate;
      final int _tmp_7;
      _tmp_7 = _cursor.getInt(_cursorIndexOfIsPrivate);
      _tmpIsPrivate = _tmp_7 != 0;
      _item.isPrivate = _tmpIsPrivate;
    }
    if (_cursorIndexOfTotalTries != -1) {
      final int _tmpTotalTries;
      _tmpTotalTries = _cursor.getInt(_cursorIndexOfTotalTries);
      _item.totalTries = _tmpTotalTries;
    }
    if (_cursorIndexOfHasVideos != -1) {
      final boolean _tmpHasVideos;
      final int _tmp_8;
      _tmp_8 = _cursor.getInt(_cursorIndexOfHasVideos);
      _tmpHasVideos = _tmp_8 != 0;
      _item.hasVideos = _tmpHasVideos;
    }
    // id is set only when the query selected it, so a projection without id leaves the field at
    // the constructor's value.
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      _item.id = _tmpId;
    }
    if (_cursorIndexOfTitle != -1) {
      if (_cursor.isNull(_cursorIndexOfTitle)) {
        _item.title = null;
      } else {
        _item.title = _cursor.getString(_cursorIndexOfTitle);
      }
    }
    if (_cursorIndexOfHeroPhotoUrl != -1) {
      if (_cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
        _item.heroPhotoUrl = null;
      } else {
        _item.heroPhotoUrl = _cursor.getString(_cursorIndexOfHeroPhotoUrl);
      }
    }
    // A new object is returned on every call, even when none of the listed columns was present.
    return _item;
  }
}
