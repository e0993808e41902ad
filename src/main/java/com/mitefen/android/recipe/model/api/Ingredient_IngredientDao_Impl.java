/*
 * Maps Ingredient objects to and from rows of the Ingredients SQLite table through Room. Writes go
 * through an insertion adapter that binds fifteen fields in the column order of its INSERT OR
 * REPLACE, and through a shared statement that empties the table. Reads bind an argument, run a
 * SELECT, and copy each cursor column into a new Ingredient. All methods share one RoomDatabase
 * and one IngredientInfoConverter, which turns the ingredientInfo field into a string column and
 * back. Both writes run inside a begin/setSuccessful/end transaction, every read closes its cursor
 * in a finally block, and the two fixed queries also release their pooled statement.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class Ingredient_IngredientDao_Impl implements Ingredient.IngredientDao {
  // Database every statement, query and transaction in this class runs against; set once in the
  // constructor.
  public final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement for one Ingredient; insertIngredient is its
  // only caller here.
  public final EntityInsertionAdapter<Ingredient> __insertionAdapterOfIngredient;

  // One converter instance shared by the insert binding and all three read paths, so
  // ingredientInfo is written and read back with the same string mapping.
  public final IngredientInfoConverter __ingredientInfoConverter = new IngredientInfoConverter();

  // Reusable DELETE statement; acquire() must be paired with release() so the next caller can
  // reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  // Both statement objects are built here but only prepare their SQL when first used, so
  // constructing the DAO does no database work.
  public Ingredient_IngredientDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfIngredient = new EntityInsertionAdapter<Ingredient>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, SQLite deletes any existing row that conflicts on a unique or primary
        // key and inserts this one, so re-inserting an ingredient updates it instead of failing.
        return "INSERT OR REPLACE INTO `Ingredients` (`Name`,`id`,`DisplayIndex`,`IsHeading`,`HTMLName`,`Quantity`,`DisplayQuantity`,`Unit`,`MetricQuantity`,`MetricDisplayQuantity`,`MetricUnit`,`PreparationNotes`,`Department`,`RecipeId`,`IngredientInfo`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Ingredient value) {
        // Placeholder numbers match the column list above, one to fifteen: Name is 1 and
        // IngredientInfo is 15. Reordering either the list or these binds stores values in the
        // wrong columns. Nullable strings are bound as SQL NULL, not as empty text.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        // id, displayIndex, quantity, metricQuantity and recipeId are primitives, so they are
        // bound directly with no null check; an unset id goes in as 0.
        stmt.bindLong(2, value.id);
        stmt.bindLong(3, value.getDisplayIndex());
        final int _tmp;
        // SQLite has no boolean type, so isHeading is stored as 1 for true and 0 for false; the
        // readers treat any non-zero value as true.
        _tmp = value.isHeading ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getHtmlName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getHtmlName());
        }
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
        // recipeId is stored as a long here and read back with getInt, matching the int recipe id
        // taken by getIngredientsByRecipeId.
        stmt.bindLong(14, value.getRecipeId());
        final String _tmp_1;
        // The converter serializes the ingredientInfo object to a string; if it returns null the
        // column is stored as NULL.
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
        // No WHERE clause: this removes every ingredient of every recipe, not just one.
        final String _query = "DELETE FROM Ingredients";
        return _query;
      }
    };
  }

  @Override
  public void insertIngredient(final Ingredient ingredients) {
    // Room throws here if the call is made inside a coroutine (suspending) transaction, where a
    // blocking call could deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction in the
      // finally rolls the insert back.
      __insertionAdapterOfIngredient.insert(ingredients);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released only after
    // endTransaction, so it is never handed to another caller while still executing.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of deleted rows, but delete() discards it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Ingredient getIngredientById(final long id) {
    // Binds the id as the single parameter; at most one row is used even if several match.
    final String _sql = "SELECT * FROM Ingredients WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal; the resulting cursor must be closed in the
    // finally below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws if a column is missing from the result, so a table lacking
      // any of these fifteen columns fails here rather than yielding a half-filled Ingredient.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDisplayIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayIndex");
      final int _cursorIndexOfIsHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "IsHeading");
      final int _cursorIndexOfHTMLName = CursorUtil.getColumnIndexOrThrow(_cursor, "HTMLName");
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
      // moveToFirst is false for an empty result, so an unknown id gives null rather than an
      // exception; callers must check for null.
      if(_cursor.moveToFirst()) {
        _result = new Ingredient();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmpDisplayIndex;
        _tmpDisplayIndex = _cursor.getInt(_cursorIndexOfDisplayIndex);
        _result.setDisplayIndex(_tmpDisplayIndex);
        final boolean _tmpIsHeading;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHeading);
        // Any non-zero stored value counts as a heading: 1 gives true, 0 gives false, and 2 would
        // also give true.
        _tmpIsHeading = _tmp != 0;
        _result.isHeading = _tmpIsHeading;
        final String _tmpHtmlName;
        if (_cursor.isNull(_cursorIndexOfHTMLName)) {
          _tmpHtmlName = null;
        } else {
          _tmpHtmlName = _cursor.getString(_cursorIndexOfHTMLName);
        }
        _result.setHtmlName(_tmpHtmlName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        _result.setQuantity(_tmpQuantity);
        final String _tmpDisplayQuantity;
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _tmpDisplayQuantity = null;
        } else {
          _tmpDisplayQuantity = _cursor.getString(_cursorIndexOfDisplayQuantity);
        }
        _result.setDisplayQuantity(_tmpDisplayQuantity);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        _result.setUnit(_tmpUnit);
        final double _tmpMetricQuantity;
        _tmpMetricQuantity = _cursor.getDouble(_cursorIndexOfMetricQuantity);
        _result.setMetricQuantity(_tmpMetricQuantity);
        final String _tmpMetricDisplayQuantity;
        if (_cursor.isNull(_cursorIndexOfMetricDisplayQuantity)) {
          _tmpMetricDisplayQuantity = null;
        } else {
          _tmpMetricDisplayQuantity = _cursor.getString(_cursorIndexOfMetricDisplayQuantity);
        }
        _result.setMetricDisplayQuantity(_tmpMetricDisplayQuantity);
        final String _tmpMetricUnit;
        if (_cursor.isNull(_cursorIndexOfMetricUnit)) {
          _tmpMetricUnit = null;
        } else {
          _tmpMetricUnit = _cursor.getString(_cursorIndexOfMetricUnit);
        }
        _result.setMetricUnit(_tmpMetricUnit);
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
        final int _tmpRecipeId;
        _tmpRecipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        _result.setRecipeId(_tmpRecipeId);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIngredientInfo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfIngredientInfo);
        }
        // A NULL column is passed to the converter as null; what it returns for null decides the
        // in-memory ingredientInfo.
        _result.ingredientInfo = __ingredientInfoConverter.toIngredientInfo(_tmp_1);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement in finally frees both even if a
      // getColumnIndexOrThrow call or the converter throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Ingredient> getIngredientsByRecipeId(final int recipeId) {
    // SQLite matches column names case-insensitively, so recipeId here finds the RecipeId column.
    // ORDER BY DisplayIndex ASC returns ingredients in their display order; rows with equal
    // DisplayIndex come back in no guaranteed order.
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
      final int _cursorIndexOfHTMLName = CursorUtil.getColumnIndexOrThrow(_cursor, "HTMLName");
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
      // Sized to the cursor's row count, so the list does not regrow while being filled; with no
      // matching rows it is an empty list, never null.
      final List<Ingredient> _result = new ArrayList<Ingredient>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and stops after
      // the last.
      while(_cursor.moveToNext()) {
        final Ingredient _item;
        _item = new Ingredient();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _item.id = _cursor.getLong(_cursorIndexOfId);
        final int _tmpDisplayIndex;
        _tmpDisplayIndex = _cursor.getInt(_cursorIndexOfDisplayIndex);
        _item.setDisplayIndex(_tmpDisplayIndex);
        final boolean _tmpIsHeading;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHeading);
        _tmpIsHeading = _tmp != 0;
        _item.isHeading = _tmpIsHeading;
        final String _tmpHtmlName;
        if (_cursor.isNull(_cursorIndexOfHTMLName)) {
          _tmpHtmlName = null;
        } else {
          _tmpHtmlName = _cursor.getString(_cursorIndexOfHTMLName);
        }
        _item.setHtmlName(_tmpHtmlName);
        final double _tmpQuantity;
        _tmpQuantity = _cursor.getDouble(_cursorIndexOfQuantity);
        _item.setQuantity(_tmpQuantity);
        final String _tmpDisplayQuantity;
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _tmpDisplayQuantity = null;
        } else {
          _tmpDisplayQuantity = _cursor.getString(_cursorIndexOfDisplayQuantity);
        }
        _item.setDisplayQuantity(_tmpDisplayQuantity);
        final String _tmpUnit;
        if (_cursor.isNull(_cursorIndexOfUnit)) {
          _tmpUnit = null;
        } else {
          _tmpUnit = _cursor.getString(_cursorIndexOfUnit);
        }
        _item.setUnit(_tmpUnit);
        final double _tmpMetricQuantity;
        _tmpMetricQuantity = _cursor.getDouble(_cursorIndexOfMetricQuantity);
        _item.setMetricQuantity(_tmpMetricQuantity);
        final String _tmpMetricDisplayQuantity;
        if (_cursor.isNull(_cursorIndexOfMetricDisplayQuantity)) {
          _tmpMetricDisplayQuantity = null;
        } else {
          _tmpMetricDisplayQuantity = _cursor.getString(_cursorIndexOfMetricDisplayQuantity);
        }
        _item.setMetricDisplayQuantity(_tmpMetricDisplayQuantity);
        final String _tmpMetricUnit;
        if (_cursor.isNull(_cursorIndexOfMetricUnit)) {
          _tmpMetricUnit = null;
        } else {
          _tmpMetricUnit = _cursor.getString(_cursorIndexOfMetricUnit);
        }
        _item.setMetricUnit(_tmpMetricUnit);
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
        final int _tmpRecipeId;
        _tmpRecipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        _item.setRecipeId(_tmpRecipeId);
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIngredientInfo)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfIngredientInfo);
        }
        // Each row gets its own new Ingredient, so list entries never share state apart from the
        // converter.
        _item.ingredientInfo = __ingredientInfoConverter.toIngredientInfo(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Ingredient> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller owns the query object, so only the cursor is closed here and the query is not
    // released.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<Ingredient> _result = new ArrayList<Ingredient>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Ingredient _item;
        _item = __entityCursorConverter_comMitefenAndroidRecipeModelApiIngredient(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Returns no converter classes because IngredientInfoConverter is created directly in this class
  // rather than supplied to Room.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one Ingredient from the cursor's current row without moving the cursor; the caller must
  // position it first.
  public final Ingredient __entityCursorConverter_comMitefenAndroidRecipeModelApiIngredient(
      final Cursor cursor) {
    // getColumnIndex returns -1 for a column absent from the result instead of throwing, so each
    // field below is set only when its column exists.
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "Name");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfDisplayIndex = CursorUtil.getColumnIndex(cursor, "DisplayIndex");
    final int _cursorIndexOfIsHeading = CursorUtil.getColumnIndex(cursor, "IsHeading");
    final int _cursorIndexOfHTMLName = CursorUtil.getColumnIndex(cursor, "HTMLName");
    final int _cursorIndexOfQuantity = CursorUtil.getColumnIndex(cursor, "Quantity");
    final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndex(cursor, "DisplayQuantity");
    final int _cursorIndexOfUnit = CursorUtil.getColumnIndex(cursor, "Unit");
    final int _cursorIndexOfMetricQuantity = CursorUtil.getColumnIndex(cursor, "MetricQuantity");
    final int _cursorIndexOfMetricDisplayQuantity = CursorUtil.getColumnIndex(cursor, "MetricDisplayQuantity");
    final int _cursorIndexOfMetricUnit = CursorUtil.getColumnIndex(cursor, "MetricUnit");
    final int _cursorIndexOfPreparationNotes = CursorUtil.getColumnIndex(cursor, "PreparationNotes");
    final int _cursorIndexOfDepartment = CursorUtil.getColumnIndex(cursor, "Department");
    final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndex(cursor, "RecipeId");
    final int _cursorIndexOfIngredientInfo = CursorUtil.getColumnIndex(cursor, "IngredientInfo");
    final Ingredient _entity = new Ingredient();
    // A skipped column leaves that field at whatever the Ingredient no-arg constructor gives it;
    // for example, a query selecting only Name and id leaves quantity at its constructor value.
    if (_cursorIndexOfName != -1) {
      if (cursor.isNull(_cursorIndexOfName)) {
        _entity.name = null;
      } else {
        _entity.name = cursor.getString(_cursorIndexOfName);
      }
    }
    if (_cursorIndexOfId != -1) {
      // id is read whenever the column is present; a NULL id cannot be told apart here from its
      // numeric reading.
      _entity.id = cursor.getLong(_cursorIndexOfId);
    }
    if (_cursorIndexOfDisplayIndex != -1) {
      final int _tmpDisplayIndex;
      _tmpDisplayIndex = cursor.getInt(_cursorIndexOfDisplayIndex);
      _entity.setDisplayIndex(_tmpDisplayIndex);
    }
    if (_cursorIndexOfIsHeading != -1) {
      final boolean _tmpIsHeading;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsHeading);
      _tmpIsHeading = _tmp != 0;
      _entity.isHeading = _tmpIsHeading;
    }
    if (_cursorIndexOfHTMLName != -1) {
      final String _tmpHtmlName;
      if (cursor.isNull(_cursorIndexOfHTMLName)) {
        _tmpHtmlName = null;
      } else {
        _tmpHtmlName = cursor.getString(_cursorIndexOfHTMLName);
      }
      _entity.setHtmlName(_tmpHtmlName);
    }
    if (_cursorIndexOfQuantity != -1) {
      final double _tmpQuantity;
      _tmpQuantity = cursor.getDouble(_cursorIndexOfQuantity);
      _entity.setQuantity(_tmpQuantity);
    }
    if (_cursorIndexOfDisplayQuantity != -1) {
      final String _tmpDisplayQuantity;
      if (cursor.isNull(_cursorIndexOfDisplayQuantity)) {
        _tmpDisplayQuantity = null;
      } else {
        _tmpDisplayQuantity = cursor.getString(_cursorIndexOfDisplayQuantity);
      }
      _entity.setDisplayQuantity(_tmpDisplayQuantity);
    }
    if (_cursorIndexOfUnit != -1) {
      final String _tmpUnit;
      if (cursor.isNull(_cursorIndexOfUnit)) {
        _tmpUnit = null;
      } else {
        _tmpUnit = cursor.getString(_cursorIndexOfUnit);
      }
      _entity.setUnit(_tmpUnit);
    }
    if (_cursorIndexOfMetricQuantity != -1) {
      final double _tmpMetricQuantity;
      _tmpMetricQuantity = cursor.getDouble(_cursorIndexOfMetricQuantity);
      _entity.setMetricQuantity(_tmpMetricQuantity);
    }
    if (_cursorIndexOfMetricDisplayQuantity != -1) {
      final String _tmpMetricDisplayQuantity;
      if (cursor.isNull(_cursorIndexOfMetricDisplayQuantity)) {
        _tmpMetricDisplayQuantity = null;
      } else {
        _tmpMetricDisplayQuantity = cursor.getString(_cursorIndexOfMetricDisplayQuantity);
      }
      _entity.setMetricDisplayQuantity(_tmpMetricDisplayQuantity);
    }
    if (_cursorIndexOfMetricUnit != -1) {
      final String _tmpMetricUnit;
      if (cursor.isNull(_cursorIndexOfMetricUnit)) {
        _tmpMetricUnit = null;
      } else {
        _tmpMetricUnit = cursor.getString(_cursorIndexOfMetricUnit);
      }
      _entity.setMetricUnit(_tmpMetricUnit);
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
      final int _tmpRecipeId;
      _tmpRecipeId = cursor.getInt(_cursorIndexOfRecipeId);
      _entity.setRecipeId(_tmpRecipeId);
    }
    if (_cursorIndexOfIngredientInfo != -1) {
      final String _tmp_1;
      if (cursor.isNull(_cursorIndexOfIngredientInfo)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getString(_cursorIndexOfIngredientInfo);
      }
      // As in the strict readers, a NULL IngredientInfo is handed to the converter as null.
      _entity.ingredientInfo = __ingredientInfoConverter.toIngredientInfo(_tmp_1);
    }
    // Never null: an entirely unmatched cursor still yields an Ingredient holding only constructor
    // values.
    return _entity;
  }
}
