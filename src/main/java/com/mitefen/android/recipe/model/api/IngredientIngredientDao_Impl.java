/*
 * Stores and reads Ingredient rows in the Ingredients table through the RoomDatabase passed to the
 * constructor. Writes go through a prepared INSERT OR REPLACE adapter that binds fifteen columns
 * in a fixed order, storing the heading flag as 1 or 0 and the ingredient info object as text via
 * the shared converter. A shared DELETE statement empties the whole table. Reads run a query, copy
 * each cursor row onto a new Ingredient field by field, and close the cursor in a finally block.
 * The one converter instance serves both the insert binding and every read path, so the text it
 * writes must be the text it can read back.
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

import com.mitefen.android.util.database.converters.IngredientInfoConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the Ingredient.IngredientDao contract over one database; every field is set once in
 * the constructor and reused by all calls, so no per-call state is kept between them.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IngredientIngredientDao_Impl implements Ingredient.IngredientDao {
  // Database handle used for every transaction and query issued by this class.
  public final RoomDatabase __db;

  // Compiles the insert statement once and binds each Ingredient into it through the bind method
  // below.
  public final EntityInsertionAdapter<Ingredient> __insertionAdapterOfIngredient;

  // Converts ingredientInfo to a text column on insert and back on every read; the write and read
  // directions must agree for a row to round-trip.
  public final IngredientInfoConverter __ingredientInfoConverter = new IngredientInfoConverter();

  // Reusable DELETE statement; callers must pair acquire with release so the compiled statement
  // can be handed out again.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public IngredientIngredientDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIngredient = new EntityInsertionAdapter<Ingredient>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions 1 to 15 follow this column list, so the bind indexes below must
        // change together with it; a row that clashes on a uniqueness constraint replaces the
        // stored row instead of failing the insert.
        return "INSERT OR REPLACE INTO `Ingredients` (`Name`,`id`,`DisplayIndex`,`IsHeading`,`HTMLName`,`Quantity`,`DisplayQuantity`,`Unit`,`MetricQuantity`,`MetricDisplayQuantity`,`MetricUnit`,`PreparationNotes`,`Department`,`RecipeId`,`IngredientInfo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ingredient value) {
        // Each nullable text field takes bindNull when it is null, so the column holds SQL NULL
        // and the read paths turn it back into a Java null.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        // Primitive numeric fields are bound directly and can never be NULL in the stored row.
        stmt.bindLong(2, value.id);
        stmt.bindLong(3, value.getDisplayIndex());
        final int _tmp;
        // The boolean has no SQL type here, so it is stored as an integer: true becomes 1 and
        // false becomes 0.
        _tmp = value.isHeading ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getHtmlName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHtmlName());
        }
        // Quantity is a primitive double, so no null check is needed before binding.
        stmt.bindDouble(6, value.getQuantity());
        if (value.getDisplayQuantity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDisplayQuantity());
        }
        if (value.getUnit() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUnit());
        }
        stmt.bindDouble(9, value.getMetricQuantity());
        if (value.getMetricDisplayQuantity() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getMetricDisplayQuantity());
        }
        if (value.getMetricUnit() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getMetricUnit());
        }
        if (value.preparationNotes == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.preparationNotes);
        }
        if (value.department == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.department);
        }
        // RecipeId is bound as a long at position 14; it is the column the recipe lookup filters
        // on.
        stmt.bindLong(14, value.getRecipeId());
        final String _tmp_1;
        // The converter decides the stored text; when it returns null the column is stored as SQL
        // NULL rather than an empty string.
        _tmp_1 = __ingredientInfoConverter.fromIngredientInfo(value.ingredientInfo);
        if (_tmp_1 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_1);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every ingredient row of every recipe is removed.
        final String _query = "DELETE FROM Ingredients";
        return _query;
      }
    };
  }

  @Override
  public void insertIngredient(final Ingredient ingredients) {
    // Room rejects this blocking call inside a suspending transaction, so the check runs before
    // any database work.
    __db.assertNotSuspendingTransaction();
    // Marking the transaction successful before endTransaction commits the insert; if the insert
    // throws, the finally block ends the transaction unmarked and the change is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfIngredient.insert(ingredients);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction begins and is given back in the finally
    // block whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release happens after endTransaction so the statement is returned only once this call has
      // finished with it.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Ingredient getIngredientById(final long id) {
    final String _sql = "SELECT * FROM Ingredients WHERE id == ?";
    // Acquires a pooled query object sized for one bound argument, matching the single placeholder
    // in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; the cursor must be closed by this method.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups throw if a column is missing, unlike the lenient lookups in the cursor
      // helper at the end of the class.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayIndex");
      final int _cursorIndexOfIsHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "IsHeading");
      final int _cursorIndexOfHtmlName = CursorUtil.getColumnIndexOrThrow(_cursor, "HTMLName");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "Quantity");
      final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayQuantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "Unit");
      final int _cursorIndexOfMetricQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "MetricQuantity");
      final int _cursorIndexOfMetricDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "MetricDisplayQuantity");
      final int _cursorIndexOfMetricUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "MetricUnit");
      final int _cursorIndexOfPreparationNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "PreparationNotes");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfIngredientInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "IngredientInfo");
      final Ingredient _result;
      // Only the first row is read; if the query matches nothing the method returns null rather
      // than throwing.
      if(_cursor.moveToFirst()) {
        _result = new Ingredient();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.setDisplayIndex(_cursor.getInt(_cursorIndexOfDisplayIndex));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHeading);
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false, mirroring the
        // insert binding.
        _result.isHeading = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfHtmlName)) {
          _result.setHtmlName(null);
        } else {
          _result.setHtmlName(_cursor.getString(_cursorIndexOfHtmlName));
        }
        _result.setQuantity(_cursor.getDouble(_cursorIndexOfQuantity));
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _result.setDisplayQuantity(null);
        } else {
          _result.setDisplayQuantity(_cursor.getString(_cursorIndexOfDisplayQuantity));
        }
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _result.setUnit(null);
        } else {
          _result.setUnit(_cursor.getString(_cursorIndexOfUnit));
        }
        _result.setMetricQuantity(_cursor.getDouble(_cursorIndexOfMetricQuantity));
        if (_cursor.isNull(_cursorIndexOfMetricDisplayQuantity)) {
          _result.setMetricDisplayQuantity(null);
        } else {
          _result.setMetricDisplayQuantity(_cursor.getString(_cursorIndexOfMetricDisplayQuantity));
        }
        if (_cursor.isNull(_cursorIndexOfMetricUnit)) {
          _result.setMetricUnit(null);
        } else {
          _result.setMetricUnit(_cursor.getString(_cursorIndexOfMetricUnit));
        }
        if (_cursor.isNull(_cursorIndexOfPreparationNotes)) {
          _result.preparationNotes = null;
        } else {
          _result.preparationNotes = _cursor.getString(_cursorIndexOfPreparationNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _result.department = null;
        } else {
          _result.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        // RecipeId is read with getInt, so the entity receives an int value.
        _result.setRecipeId(_cursor.getInt(_cursorIndexOfRecipeId));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIngredientInfo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfIngredientInfo);
        }
        // A NULL column reaches the converter as null, and whatever it returns for null becomes
        // the field value.
        _result.ingredientInfo = __ingredientInfoConverter.toIngredientInfo(_tmp_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run even when mapping throws, so neither
      // leaks.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Ingredient> getIngredientsByRecipeId(final int recipeId) {
    // SQLite matches column names without regard to case, so recipeId here refers to the RecipeId
    // column; rows come back in ascending DisplayIndex order.
    final String _sql = "SELECT * FROM Ingredients WHERE recipeId == ? ORDER BY DisplayIndex ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recipeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayIndex");
      final int _cursorIndexOfIsHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "IsHeading");
      final int _cursorIndexOfHtmlName = CursorUtil.getColumnIndexOrThrow(_cursor, "HTMLName");
      final int _cursorIndexOfQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "Quantity");
      final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayQuantity");
      final int _cursorIndexOfUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "Unit");
      final int _cursorIndexOfMetricQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "MetricQuantity");
      final int _cursorIndexOfMetricDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "MetricDisplayQuantity");
      final int _cursorIndexOfMetricUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "MetricUnit");
      final int _cursorIndexOfPreparationNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "PreparationNotes");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfIngredientInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "IngredientInfo");
      // The list is presized from the row count; a recipe with no ingredients yields an empty
      // list, never null.
      final List<Ingredient> _result = new ArrayList<Ingredient>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row exactly once, for
      // example three rows give three items.
      while(_cursor.moveToNext()) {
        final Ingredient _item;
        _item = new Ingredient();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.setDisplayIndex(_cursor.getInt(_cursorIndexOfDisplayIndex));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHeading);
        _item.isHeading = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfHtmlName)) {
          _item.setHtmlName(null);
        } else {
          _item.setHtmlName(_cursor.getString(_cursorIndexOfHtmlName));
        }
        _item.setQuantity(_cursor.getDouble(_cursorIndexOfQuantity));
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _item.setDisplayQuantity(null);
        } else {
          _item.setDisplayQuantity(_cursor.getString(_cursorIndexOfDisplayQuantity));
        }
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _item.setUnit(null);
        } else {
          _item.setUnit(_cursor.getString(_cursorIndexOfUnit));
        }
        _item.setMetricQuantity(_cursor.getDouble(_cursorIndexOfMetricQuantity));
        if (_cursor.isNull(_cursorIndexOfMetricDisplayQuantity)) {
          _item.setMetricDisplayQuantity(null);
        } else {
          _item.setMetricDisplayQuantity(_cursor.getString(_cursorIndexOfMetricDisplayQuantity));
        }
        if (_cursor.isNull(_cursorIndexOfMetricUnit)) {
          _item.setMetricUnit(null);
        } else {
          _item.setMetricUnit(_cursor.getString(_cursorIndexOfMetricUnit));
        }
        if (_cursor.isNull(_cursorIndexOfPreparationNotes)) {
          _item.preparationNotes = null;
        } else {
          _item.preparationNotes = _cursor.getString(_cursorIndexOfPreparationNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _item.department = null;
        } else {
          _item.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        _item.setRecipeId(_cursor.getInt(_cursorIndexOfRecipeId));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIngredientInfo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfIngredientInfo);
        }
        _item.ingredientInfo = __ingredientInfoConverter.toIngredientInfo(_tmp_1);
        // Items are appended in cursor order, preserving the DisplayIndex sort.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs a query built by the caller, which may select any subset of columns, so rows are mapped
  // through the lenient helper instead of strict column lookups.
  @Override
  public List<Ingredient> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // Uses the caller's query object directly with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // An empty result set gives an empty list.
      final List<Ingredient> _result = new ArrayList<Ingredient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Ingredient _item;
        _item = __entityCursorConverter_comMitefenAndroidRecipeModelApiIngredient(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Only the cursor is closed here; the query object belongs to the caller and is not
      // released.
      _cursor.close();
    }
  }

  // Reports that no extra type converter classes have to be supplied to this DAO, so an empty list
  // is returned.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one Ingredient from the cursor's current row without moving the cursor, tolerating
  // columns that the query did not select.
  public final Ingredient __entityCursorConverter_comMitefenAndroidRecipeModelApiIngredient(
      final Cursor cursor) {
    // getColumnIndex returns -1 for a column absent from the result, which each guarded block
    // below checks before reading.
    final int _cursorIndexOfName = cursor.getColumnIndex("Name");
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfDisplayIndex = cursor.getColumnIndex("DisplayIndex");
    final int _cursorIndexOfIsHeading = cursor.getColumnIndex("IsHeading");
    final int _cursorIndexOfHtmlName = cursor.getColumnIndex("HTMLName");
    final int _cursorIndexOfQuantity = cursor.getColumnIndex("Quantity");
    final int _cursorIndexOfDisplayQuantity = cursor.getColumnIndex("DisplayQuantity");
    final int _cursorIndexOfUnit = cursor.getColumnIndex("Unit");
    final int _cursorIndexOfMetricQuantity = cursor.getColumnIndex("MetricQuantity");
    final int _cursorIndexOfMetricDisplayQuantity = cursor.getColumnIndex("MetricDisplayQuantity");
    final int _cursorIndexOfMetricUnit = cursor.getColumnIndex("MetricUnit");
    final int _cursorIndexOfPreparationNotes = cursor.getColumnIndex("PreparationNotes");
    final int _cursorIndexOfDepartment = cursor.getColumnIndex("Department");
    final int _cursorIndexOfRecipeId = cursor.getColumnIndex("RecipeId");
    final int _cursorIndexOfIngredientInfo = cursor.getColumnIndex("IngredientInfo");

    // Fields whose columns are absent are never assigned, so they keep whatever values a new
    // Ingredient starts with.
    final Ingredient _entity = new Ingredient();

    // For a query such as SELECT Name, id FROM Ingredients, only the name and id blocks run and
    // every other field stays at its starting value.
    if (_cursorIndexOfName != -1) {
      if (cursor.isNull(_cursorIndexOfName)) {
        _entity.name = null;
      } else {
        _entity.name = cursor.getString(_cursorIndexOfName);
      }
    }
    if (_cursorIndexOfId != -1) {
      _entity.id = cursor.getLong(_cursorIndexOfId);
    }
    if (_cursorIndexOfDisplayIndex != -1) {
      _entity.setDisplayIndex(cursor.getInt(_cursorIndexOfDisplayIndex));
    }
    // Same integer-to-boolean rule as the other read paths: nonzero reads as true.
    if (_cursorIndexOfIsHeading != -1) {
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsHeading);
      _entity.isHeading = _tmp != 0;
    }
    if (_cursorIndexOfHtmlName != -1) {
      if (cursor.isNull(_cursorIndexOfHtmlName)) {
        _entity.setHtmlName(null);
      } else {
        _entity.setHtmlName(cursor.getString(_cursorIndexOfHtmlName));
      }
    }
    if (_cursorIndexOfQuantity != -1) {
      _entity.setQuantity(cursor.getDouble(_cursorIndexOfQuantity));
    }
    if (_cursorIndexOfDisplayQuantity != -1) {
      if (cursor.isNull(_cursorIndexOfDisplayQuantity)) {
        _entity.setDisplayQuantity(null);
      } else {
        _entity.setDisplayQuantity(cursor.getString(_cursorIndexOfDisplayQuantity));
      }
    }
    if (_cursorIndexOfUnit != -1) {
      if (cursor.isNull(_cursorIndexOfUnit)) {
        _entity.setUnit(null);
      } else {
        _entity.setUnit(cursor.getString(_cursorIndexOfUnit));
      }
    }
    if (_cursorIndexOfMetricQuantity != -1) {
      _entity.setMetricQuantity(cursor.getDouble(_cursorIndexOfMetricQuantity));
    }
    if (_cursorIndexOfMetricDisplayQuantity != -1) {
      if (cursor.isNull(_cursorIndexOfMetricDisplayQuantity)) {
        _entity.setMetricDisplayQuantity(null);
      } else {
        _entity.setMetricDisplayQuantity(cursor.getString(_cursorIndexOfMetricDisplayQuantity));
      }
    }
    if (_cursorIndexOfMetricUnit != -1) {
      if (cursor.isNull(_cursorIndexOfMetricUnit)) {
        _entity.setMetricUnit(null);
      } else {
        _entity.setMetricUnit(cursor.getString(_cursorIndexOfMetricUnit));
      }
    }
    if (_cursorIndexOfPreparationNotes != -1) {
      if (cursor.isNull(_cursorIndexOfPreparationNotes)) {
        _entity.preparationNotes = null;
      } else {
        _entity.preparationNotes = cursor.getString(_cursorIndexOfPreparationNotes);
      }
    }
    if (_cursorIndexOfDepartment != -1) {
      if (cursor.isNull(_cursorIndexOfDepartment)) {
        _entity.department = null;
      } else {
        _entity.department = cursor.getString(_cursorIndexOfDepartment);
      }
    }
    if (_cursorIndexOfRecipeId != -1) {
      _entity.setRecipeId(cursor.getInt(_cursorIndexOfRecipeId));
    }
    // The converter runs only when the IngredientInfo column is present; without it ingredientInfo
    // is left untouched.
    if (_cursorIndexOfIngredientInfo != -1) {
      final String _tmp_1;
      if (cursor.isNull(_cursorIndexOfIngredientInfo)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getString(_cursorIndexOfIngredientInfo);
      }
      _entity.ingredientInfo = __ingredientInfoConverter.toIngredientInfo(_tmp_1);
    }
    // The entity is returned even when none of the known columns were found, in which case no
    // field was assigned.
    return _entity;
  }
}
