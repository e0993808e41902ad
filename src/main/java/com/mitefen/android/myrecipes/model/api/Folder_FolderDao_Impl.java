/*
 * Reads and writes the folder table of a Room database for the FolderDao interface. Each write
 * (insert, name update, deletes) takes one of the statements built in the constructor, binds its
 * arguments with a Java null as SQL NULL, and runs in a transaction of its own. Each read binds a
 * RoomSQLiteQuery and hands it to getResults, which maps each cursor row to a Folder through the
 * converter method at the end. Dates cross the database as Long timestamps through the
 * DateTimeConverter, and booleans as 1 or 0.
 */
package com.mitefen.android.myrecipes.model.api;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Folder_FolderDao_Impl implements Folder.FolderDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Folder> __insertionAdapterOfFolder;

  public final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  public final SharedSQLiteStatement __preparedStmtOfUpdateName;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByFolderName;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByFolderId;

  public Folder_FolderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFolder = new EntityInsertionAdapter<Folder>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a folder that clashes with an existing row on a key or unique
        // constraint overwrites that row instead of failing.
        return "INSERT OR REPLACE INTO `folder` (`name`,`id`,`lastViewedDate`,`isDownloaded`,`isReserved`,`downloadedRecipeCount`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Folder value) {
        // Parameter numbers follow the INSERT's column list: 1 name, 2 id, 3 lastViewedDate, 4
        // isDownloaded, 5 isReserved, 6 downloadedRecipeCount.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id);
        }
        final Long _tmp;
        // When the converter gives null, the column gets NULL instead of a number.
        _tmp = __dateTimeConverter.dateToTimestamp(value.lastViewedDate);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final int _tmp_1;
        // true is stored as 1 and false as 0; the cursor converter turns any nonzero value back
        // into true.
        _tmp_1 = value.isDownloaded ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isReserved ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        stmt.bindLong(6, value.downloadedRecipeCount);
      }
    };
    // acquire hands out the prepared statement for reuse, and every acquire must be followed by a
    // release, as each method below does in its finally block.
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Besides the name, this sets lastViewedDate and isDownloaded on the row with the given
        // id. A null id binds NULL, and id = NULL matches no row.
        final String _query = "UPDATE folder SET name = ?, lastViewedDate = ?, isDownloaded = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so this removes every folder.
        final String _query = "DELETE FROM folder";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFolderName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM folder WHERE name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByFolderId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM folder WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertFolder(final Folder folder) {
    // Room's check that this blocking call is not made inside a suspending transaction; it throws
    // if it is.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFolder.insert(folder);
      // Without setTransactionSuccessful, endTransaction rolls the insert back, so an exception
      // from insert leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateName(final String name, final DateTime lastViewedDate,
      final boolean isDownloaded, final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    // All binding is done before the transaction opens. The indexes follow the order of the
    // placeholders in the UPDATE: name, date, flag, id.
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    final Long _tmp;
    _tmp = __dateTimeConverter.dateToTimestamp(lastViewedDate);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 3;
    final int _tmp_1;
    _tmp_1 = isDownloaded ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction inside finally, so the shared statement is returned
      // even when the update throws.
      __preparedStmtOfUpdateName.release(_stmt);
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
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteByFolderName(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFolderName.acquire();
    // A null name binds NULL, and name = NULL matches nothing, so deleteByFolderName(null) removes
    // no rows.
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFolderName.release(_stmt);
    }
  }

  @Override
  public void deleteByFolderId(final String folderId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByFolderId.acquire();
    if (folderId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, folderId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByFolderId.release(_stmt);
    }
  }

  @Override
  public List<Folder> getAllFolders() {
    // The CASE ranks the fixed folders Added, Favorites, Try and Recommendations first, in that
    // order. Every other name gets 5, so the order among those other folders is whatever SQLite
    // returns.
    final String _sql = "SELECT * FROM folder ORDER BY CASE WHEN name = 'Added' THEN 1 WHEN name = 'Favorites' THEN 2 WHEN name = 'Try' THEN 3 WHEN name = 'Recommendations' THEN 4 ELSE 5 END ASC";
    return __queryList(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public List<Folder> getAllFoldersForEdit() {
    // Uses the same ranking as getAllFolders but leaves out the Recommendations folder. Rows whose
    // name is NULL are dropped too, because NULL != 'Recommendations' is not true in SQL.
    final String _sql = "SELECT * FROM folder WHERE name != 'Recommendations' ORDER BY CASE WHEN name = 'Added' THEN 1 WHEN name = 'Favorites' THEN 2 WHEN name = 'Try' THEN 3 WHEN name = 'Recommendations' THEN 4 ELSE 5 END ASC";
    return __queryList(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public Folder getFolderByName(final String name) {
    final String _sql = "SELECT * FROM folder WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    // If several folders share the name, only the first row returned is kept; when none matches,
    // the result is null.
    return __queryFirst(_statement);
  }

  @Override
  public Folder getFolderById(final String folderId) {
    final String _sql = "SELECT * FROM folder WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (folderId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, folderId);
    }
    return __queryFirst(_statement);
  }

  @Override
  public Folder getFirstFolderNotYetDownloaded() {
    // There is no ORDER BY, so which not-yet-downloaded folder comes first is up to SQLite.
    final String _sql = "SELECT * FROM folder WHERE isDownloaded = 0 LIMIT 1";
    return __queryFirst(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public int getFoldersNeedingDownloadCount() {
    final String _sql = "SELECT count(*) FROM folder WHERE isDownloaded = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The query runs without copying the cursor and without a cancellation signal; only the single
    // count value is read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) without GROUP BY yields one row, so the 0 branch only guards an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The RoomSQLiteQuery goes back to Room's pool here, so _statement must not be used after
      // this point.
      _statement.release();
    }
  }

  @Override
  public List<Folder> getFoldersContainingRecipe(final int recipeId) {
    // Folders are joined to MyRecipes rows by name, not by id. A folder that holds the recipe in
    // several rows appears once per row.
    final String _sql = "SELECT folder.* FROM folder INNER JOIN MyRecipes ON folder.name = MyRecipes.folderName WHERE MyRecipes.recipeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, recipeId);
    return __queryList(_statement);
  }

  @Override
  public List<Folder> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // getResults never releases the query. Callers that acquired a RoomSQLiteQuery release it
    // themselves, as __queryList does.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // getCount sizes the list up front, and each row reached by moveToNext becomes one Folder.
      final List<Folder> _result = new ArrayList<Folder>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Folder _item;
        _item = __entityCursorConverter_comMitefenAndroidMyrecipesModelApiFolder(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Runs a fixed query and maps every row; the statement goes back to Room's pool afterwards.
  private List<Folder> __queryList(final RoomSQLiteQuery _statement) {
    try {
      return getResults(_statement);
    } finally {
      _statement.release();
    }
  }

  // The first row, or null when the query finds none.
  private Folder __queryFirst(final RoomSQLiteQuery _statement) {
    // Every matching row is mapped even though only the first is kept.
    final List<Folder> _rows = __queryList(_statement);
    return _rows.isEmpty() ? null : _rows.get(0);
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  public final Folder __entityCursorConverter_comMitefenAndroidMyrecipesModelApiFolder(
      Cursor cursor) {
    // Columns are found by name. A column the query did not return gives -1 and leaves that field
    // at Folder's default, which lets getResults take queries that select only some columns.
    final int _cursorIndexOfName = CursorUtil.getColumnIndex(cursor, "name");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfLastViewedDate = CursorUtil.getColumnIndex(cursor, "lastViewedDate");
    final int _cursorIndexOfIsDownloaded = CursorUtil.getColumnIndex(cursor, "isDownloaded");
    final int _cursorIndexOfIsReserved = CursorUtil.getColumnIndex(cursor, "isReserved");
    final int _cursorIndexOfDownloadedRecipeCount = CursorUtil.getColumnIndex(cursor, "downloadedRecipeCount");
    final Folder _entity = new Folder();
    if (_cursorIndexOfName != -1) {
      if (cursor.isNull(_cursorIndexOfName)) {
        _entity.name = null;
      } else {
        _entity.name = cursor.getString(_cursorIndexOfName);
      }
    }
    if (_cursorIndexOfId != -1) {
      if (cursor.isNull(_cursorIndexOfId)) {
        _entity.id = null;
      } else {
        _entity.id = cursor.getString(_cursorIndexOfId);
      }
    }
    if (_cursorIndexOfLastViewedDate != -1) {
      final Long _tmp;
      if (cursor.isNull(_cursorIndexOfLastViewedDate)) {
        _tmp = null;
      } else {
        _tmp = cursor.getLong(_cursorIndexOfLastViewedDate);
      }
      // A NULL date reaches the converter as null, and whatever it returns is stored as is.
      _entity.lastViewedDate = __dateTimeConverter.fromTimestamp(_tmp);
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsDownloaded);
      _entity.isDownloaded = _tmp_1 != 0;
    }
    if (_cursorIndexOfIsReserved != -1) {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfIsReserved);
      _entity.isReserved = _tmp_2 != 0;
    }
    if (_cursorIndexOfDownloadedRecipeCount != -1) {
      _entity.downloadedRecipeCount = cursor.getInt(_cursorIndexOfDownloadedRecipeCount);
    }
    return _entity;
  }
}
