/*
 * Implements IngredientInfoDao on a RoomDatabase, mapping each IngredientInfo to the
 * IngredientInfo table columns Name, Department, id and UsuallyOnHand. The constructor builds one
 * insertion adapter and two reusable delete statements. Each write method runs inside its own
 * transaction and hands its statement back in a finally block. The read methods bind parameters to
 * a pooled RoomSQLiteQuery, copy cursor columns into new IngredientInfo objects through the public
 * fields and setId, and close the cursor and release the query in a finally block. getResults runs
 * any caller-supplied query through a converter that tolerates missing columns.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IngredientInfo_IngredientInfoDao_Impl implements IngredientInfo.IngredientInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<IngredientInfo> __insertionAdapterOfIngredientInfo;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteIngredientsNotBelongingToRecipes;

  public IngredientInfo_IngredientInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement text is prepared once and reused for every insert.
    this.__insertionAdapterOfIngredientInfo = new EntityInsertionAdapter<IngredientInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a constraint clash, such as a duplicate key, replace the stored row
        // instead of failing, which lets updateOrCreate use a plain insert for both new and
        // existing entries.
        return "INSERT OR REPLACE INTO `IngredientInfo` (`Name`,`Department`,`id`,`UsuallyOnHand`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IngredientInfo value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.department == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.department);
        }
        if (value.getId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getId());
        }
        final int _tmp;
        _tmp = value.isUsuallyOnHand ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    // Shared statements are compiled once and lent out through acquire and release, so every use
    // must release them afterwards.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM IngredientInfo";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIngredientsNotBelongingToRecipes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The EXCEPT keeps the ids present in IngredientInfo but absent from the non-null
        // IngredientInfo column of Ingredients, and those rows are deleted. For example, with info
        // ids 1, 2 and 3 and Ingredients referencing 1, 3 and NULL, only row 2 is removed.
        final String _query = "DELETE FROM IngredientInfo WHERE id IN (SELECT id FROM IngredientInfo EXCEPT SELECT IngredientInfo FROM Ingredients WHERE IngredientInfo IS NOT NULL)";
        return _query;
      }
    };
  }

  @Override
  public void insertIngredient(final IngredientInfo value) {
    // Rejects being called from inside a suspending transaction. If insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the insert back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfIngredientInfo.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after it ends.
    // Releasing it in finally returns it to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteIngredientsNotBelongingToRecipes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIngredientsNotBelongingToRecipes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIngredientsNotBelongingToRecipes.release(_stmt);
    }
  }

  @Override
  public IngredientInfo getIngredientByName(final String name) {
    // A null name binds SQL NULL, and a comparison with NULL never matches, so a null name always
    // yields null.
    final String _sql = "SELECT * FROM IngredientInfo WHERE Name == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails fast if the table lacks one of the four expected columns,
      // unlike the tolerant converter used by getResults.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsUsuallyOnHand = CursorUtil.getColumnIndexOrThrow(_cursor, "UsuallyOnHand");
      final IngredientInfo _result;
      // Only the first row is read, so if several rows share a name, one of them is returned. No
      // row gives null.
      if(_cursor.moveToFirst()) {
        _result = new IngredientInfo();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _result.department = null;
        } else {
          _result.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final boolean _tmpIsUsuallyOnHand;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUsuallyOnHand);
        _tmpIsUsuallyOnHand = _tmp != 0;
        _result.isUsuallyOnHand = _tmpIsUsuallyOnHand;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run on both the normal and the exception
      // path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public IngredientInfo getIngredientById(final long id) {
    // Any long is accepted. A missing id gives null, which is how updateOrCreate tells a new entry
    // from an existing one.
    final String _sql = "SELECT * FROM IngredientInfo WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsUsuallyOnHand = CursorUtil.getColumnIndexOrThrow(_cursor, "UsuallyOnHand");
      final IngredientInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new IngredientInfo();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _result.department = null;
        } else {
          _result.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final boolean _tmpIsUsuallyOnHand;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUsuallyOnHand);
        _tmpIsUsuallyOnHand = _tmp != 0;
        _result.isUsuallyOnHand = _tmpIsUsuallyOnHand;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<IngredientInfo> getIngredients() {
    final String _sql = "SELECT * FROM IngredientInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIsUsuallyOnHand = CursorUtil.getColumnIndexOrThrow(_cursor, "UsuallyOnHand");
      // The list is pre-sized to the row count and is empty, not null, when the table has no rows.
      final List<IngredientInfo> _result = new ArrayList<IngredientInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IngredientInfo _item;
        _item = new IngredientInfo();
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _item.department = null;
        } else {
          _item.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final boolean _tmpIsUsuallyOnHand;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsUsuallyOnHand);
        _tmpIsUsuallyOnHand = _tmp != 0;
        _item.isUsuallyOnHand = _tmpIsUsuallyOnHand;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<IngredientInfo> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<IngredientInfo> _result = new ArrayList<IngredientInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IngredientInfo _item;
        _item = __entityCursorConverter_comMitefenAndroidRecipeModelApiIngredientInfo(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * No type converters are needed, because all four columns map to strings, a long and an
   * integer-backed boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Uses getColumnIndex, which returns -1 for a missing column. Each absent column is skipped and
   * its field keeps the default from the no-argument constructor: null strings, an id of 0 and a
   * false flag.
   */
  public final IngredientInfo __entityCursorConverter_comMitefenAndroidRecipeModelApiIngredientInfo(
      final Cursor cursor) {
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "Name");
    final int _cursorIndexOfDepartment = CursorUtil.getColumnIndex(cursor, "Department");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfIsUsuallyOnHand = CursorUtil.getColumnIndex(cursor, "UsuallyOnHand");
    final IngredientInfo _entity;
    _entity = new IngredientInfo();
    if (_cursorIndexOfName != -1) {
      if (cursor.isNull(_cursorIndexOfName)) {
        _entity.name = null;
      } else {
        _entity.name = cursor.getString(_cursorIndexOfName);
      }
    }
    if (_cursorIndexOfDepartment != -1) {
      if (cursor.isNull(_cursorIndexOfDepartment)) {
        _entity.department = null;
      } else {
        _entity.department = cursor.getString(_cursorIndexOfDepartment);
      }
    }
    if (_cursorIndexOfId != -1) {
      final long _tmpId;
      _tmpId = cursor.getLong(_cursorIndexOfId);
      _entity.setId(_tmpId);
    }
    if (_cursorIndexOfIsUsuallyOnHand != -1) {
      final boolean _tmpIsUsuallyOnHand;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsUsuallyOnHand);
      _tmpIsUsuallyOnHand = _tmp != 0;
      _entity.isUsuallyOnHand = _tmpIsUsuallyOnHand;
    }
    return _entity;
  }
}
