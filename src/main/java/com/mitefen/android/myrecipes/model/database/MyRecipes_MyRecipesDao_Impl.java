/*
 * Stores and reads MyRecipes rows, each linking a recipe id to a folder name, in a SQLite table
 * through Room. Every write runs in its own transaction: inserts go through one insertion adapter,
 * and deletes go through shared statements that each call acquires, runs and releases. Reads bind
 * their arguments into a pooled query and run it through getResults, which turns each cursor row
 * into an entity with the column-mapping method at the end. The single-row lookups go through
 * __queryFirst, which also hands the query back to the pool.
 */
package com.mitefen.android.myrecipes.model.database;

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

@SuppressWarnings({"unchecked", "deprecation"})
public final class MyRecipes_MyRecipesDao_Impl implements MyRecipes.MyRecipesDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<MyRecipes> __insertionAdapterOfMyRecipes;

  // Each delete acquires its statement, binds it, runs it and releases it in a finally block, so
  // the next call can reuse it even after a failure.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteItemById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteItemByFolder;

  public MyRecipes_MyRecipesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMyRecipes = new EntityInsertionAdapter<MyRecipes>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so SQLite assigns the next id.
        return "INSERT OR REPLACE INTO `MyRecipes` (`id`,`recipeId`,`folderName`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MyRecipes value) {
        // The id is bound as is; the SQL turns 0 into NULL, and because of OR REPLACE, a row that
        // conflicts with an existing one replaces it.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.recipeId);
        // A null folder name is stored as SQL NULL, which the folderName = ? lookups below never
        // match.
        if (value.folderName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.folderName);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MyRecipes";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItemById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MyRecipes where id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItemByFolder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM MyRecipes where folderName = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertMyRecipe(final MyRecipes recipes) {
    // If insert throws, setTransactionSuccessful is skipped, and endTransaction in the finally
    // block rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfMyRecipes.insert(recipes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is released only after the transaction ends, so it stays bound to this call
      // until the delete has committed or rolled back.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteItemById(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemById.acquire();
    // A null id binds NULL, and id = NULL is never true in SQL, so nothing is deleted.
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteItemById.release(_stmt);
    }
  }

  @Override
  public void deleteItemByFolder(final String folderName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemByFolder.acquire();
    // A null folder deletes nothing, because folderName = NULL matches no row, including rows
    // whose folder is NULL.
    if (folderName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, folderName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteItemByFolder.release(_stmt);
    }
  }

  @Override
  public MyRecipes getMyRecipeByRecipeIdAndFolderName(final int recipeId, final String folderName) {
    // LIMIT 1 means at most one row comes back; with a null folderName the result is always null,
    // because the comparison matches nothing.
    final String _sql = "SELECT * FROM MyRecipes WHERE recipeId = ? AND folderName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, recipeId);
    if (folderName == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, folderName);
    }
    return __queryFirst(_statement);
  }

  @Override
  public int getMyRecipesCount() {
    final String _sql = "SELECT COUNT(*) FROM MyRecipes";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) returns exactly one row even for an empty table, giving 0; the else branch only
      // covers a cursor with no rows.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor is closed before the query is released back to Room's pool.
      _statement.release();
    }
  }

  @Override
  public MyRecipes myRecipeExists(final int recipeId) {
    // Matches the recipe in any folder and returns the first row found, or null when the recipe is
    // in no folder.
    final String _sql = "SELECT * FROM MyRecipes WHERE recipeId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, recipeId);
    return __queryFirst(_statement);
  }

  @Override
  public List<MyRecipes> getMyRecipesByFolderName(final String folderName) {
    final String _sql = "SELECT * FROM MyRecipes WHERE folderName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (folderName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, folderName);
    }
    try {
      return getResults(_statement);
    } finally {
      // getResults only closes its cursor, so the query this method acquired is released here.
      _statement.release();
    }
  }

  @Override
  public List<MyRecipes> getMyRecipesByFilters(final SupportSQLiteQuery query) {
    // The caller builds this query; any MyRecipes column it does not select stays at the entity's
    // default through the converter's -1 checks, and this query is not released here.
    return getResults(query);
  }

  @Override
  public List<MyRecipes> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is sized from the cursor's row count, so it doesn't have to grow while rows are
      // added.
      final List<MyRecipes> _result = new ArrayList<MyRecipes>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MyRecipes _item;
        _item = __entityCursorConverter_comMitefenAndroidMyrecipesModelDatabaseMyRecipes(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // The first row, or null when the query finds none; the statement goes back to Room's pool.
  private MyRecipes __queryFirst(final RoomSQLiteQuery _statement) {
    try {
      final List<MyRecipes> _rows = getResults(_statement);
      // The callers use LIMIT 1, so the list has zero or one entry.
      return _rows.isEmpty() ? null : _rows.get(0);
    } finally {
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed, because every column maps straight to an int or a String.
    return Collections.emptyList();
  }

  public final MyRecipes __entityCursorConverter_comMitefenAndroidMyrecipesModelDatabaseMyRecipes(
      Cursor cursor) {
    // getColumnIndex gives -1 for a column the query did not select; for example, SELECT recipeId
    // FROM MyRecipes leaves id and folderName at their defaults.
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndex(cursor, "recipeId");
    final int _cursorIndexOfFolderName = CursorUtil.getColumnIndex(cursor, "folderName");
    final MyRecipes _entity = new MyRecipes();
    if (_cursorIndexOfId != -1) {
      _entity.id = cursor.getInt(_cursorIndexOfId);
    }
    if (_cursorIndexOfRecipeId != -1) {
      _entity.recipeId = cursor.getInt(_cursorIndexOfRecipeId);
    }
    if (_cursorIndexOfFolderName != -1) {
      if (cursor.isNull(_cursorIndexOfFolderName)) {
        _entity.folderName = null;
      } else {
        _entity.folderName = cursor.getString(_cursorIndexOfFolderName);
      }
    }
    return _entity;
  }
}
