/*
 * Stores and reads RecipeVideo rows in the Videos table through a Room database. The constructor
 * prepares one insertion adapter, and insertRecipeVideo runs it inside a transaction. The two
 * single-row lookups and the list lookup each bind one int key into a pooled RoomSQLiteQuery, copy
 * each cursor row into a RecipeVideo field by field, then close the cursor and release the query
 * in finally. getResults runs a query built by the caller and maps its rows through a converter
 * that skips any column the query did not select. Booleans are kept as 0 or 1 integers, and a null
 * MediaId is written and read as SQL NULL.
 */
package com.mitefen.android.recipe.model.api;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecipeVideoRecipeVideoDao_Impl implements RecipeVideo.RecipeVideoDao {
  public final RoomDatabase __db;

  // Built once per DAO and reused for every insert: the statement text comes from createQuery, and
  // bind fills it again for each entity.
  public final EntityInsertionAdapter<RecipeVideo> __insertionAdapterOfRecipeVideo;

  public RecipeVideoRecipeVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecipeVideo = new EntityInsertionAdapter<RecipeVideo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes on a unique or primary key is replaced, not
        // rejected, so inserting the same video twice leaves one row holding the latest values.
        return "INSERT OR REPLACE INTO `Videos` (`vidId`,`MediaId`,`IsPrimary`,`RecipeId`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecipeVideo value) {
        // Bind indexes are 1-based and must match the column order in the INSERT text. If one side
        // is reordered without the other, values land in the wrong columns.
        stmt.bindLong(1, value.getVidId());
        if (value.getMediaId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMediaId());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers below
        // treat any nonzero value as true.
        _tmp = value.isPrimary() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getRecipeId());
      }
    };
  }

  @Override
  public void insertRecipeVideo(final RecipeVideo recipeVideo) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped, and endTransaction in finally rolls
    // the write back. Nothing is committed without that mark.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecipeVideo.insert(recipeVideo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public RecipeVideo getRecipeVideoById(final int vidId) {
    final String _sql = "SELECT * FROM Videos WHERE VidId == ?";
    // The query comes from a shared pool sized for one argument. The finally block must release
    // it, or that pool entry is never handed back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vidId);
    __db.assertNotSuspendingTransaction();
    // false and null ask for no cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails at once if SELECT * stops returning one of these columns,
      // instead of reading at index -1 later.
      final int _cursorIndexOfVidId = CursorUtil.getColumnIndexOrThrow(_cursor, "vidId");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "MediaId");
      final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrimary");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final RecipeVideo _result;
      // Only the first matching row is mapped. When no row matches, the method returns null, so
      // callers must check for it.
      if (_cursor.moveToFirst()) {
        _result = new RecipeVideo();
        _result.setVidId(_cursor.getInt(_cursorIndexOfVidId));
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.setMediaId(null);
        } else {
          _result.setMediaId(_cursor.getString(_cursorIndexOfMediaId));
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
        _result.setPrimary(_tmp != 0);
        _result.setRecipeId(_cursor.getInt(_cursorIndexOfRecipeId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Several videos can share a recipeId. This returns the first row the query yields, which is not
  // a fixed row because the SQL has no ORDER BY, or null if none match.
  @Override
  public RecipeVideo getRecipeVideoByRecipeId(final int recipeId) {
    final String _sql = "SELECT * FROM Videos WHERE recipeId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recipeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVidId = CursorUtil.getColumnIndexOrThrow(_cursor, "vidId");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "MediaId");
      final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrimary");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final RecipeVideo _result;
      if (_cursor.moveToFirst()) {
        _result = new RecipeVideo();
        _result.setVidId(_cursor.getInt(_cursorIndexOfVidId));
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _result.setMediaId(null);
        } else {
          _result.setMediaId(_cursor.getString(_cursorIndexOfMediaId));
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
        _result.setPrimary(_tmp != 0);
        _result.setRecipeId(_cursor.getInt(_cursorIndexOfRecipeId));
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
  public List<RecipeVideo> getRecipeVideosByRecipeId(final int recipeId) {
    final String _sql = "SELECT * FROM Videos WHERE recipeId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recipeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVidId = CursorUtil.getColumnIndexOrThrow(_cursor, "vidId");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "MediaId");
      final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrimary");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      // The list is sized from getCount. A query with no matches gives an empty list, never null.
      final List<RecipeVideo> _result = new ArrayList<RecipeVideo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // stops after the last.
      while (_cursor.moveToNext()) {
        final RecipeVideo _item;
        _item = new RecipeVideo();
        _item.setVidId(_cursor.getInt(_cursorIndexOfVidId));
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _item.setMediaId(null);
        } else {
          _item.setMediaId(_cursor.getString(_cursorIndexOfMediaId));
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
        _item.setPrimary(_tmp != 0);
        _item.setRecipeId(_cursor.getInt(_cursorIndexOfRecipeId));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs a query the caller built, with whatever bindings it already carries. Only the cursor is
  // closed here; the query object is left to the caller.
  @Override
  public List<RecipeVideo> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<RecipeVideo> _result = new ArrayList<RecipeVideo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecipeVideo _item;
        _item = __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeVideo(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Unlike the fixed lookups, this converter tolerates missing columns. getColumnIndex returns -1
  // for an unselected column, and that field keeps whatever new RecipeVideo() gave it. For
  // example, a query selecting only vidId and RecipeId sets just those two fields.
  public final RecipeVideo __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeVideo(
      final Cursor cursor) {
    final int _cursorIndexOfVidId = cursor.getColumnIndex("vidId");
    final int _cursorIndexOfMediaId = cursor.getColumnIndex("MediaId");
    final int _cursorIndexOfIsPrimary = cursor.getColumnIndex("IsPrimary");
    final int _cursorIndexOfRecipeId = cursor.getColumnIndex("RecipeId");
    final RecipeVideo _entity;
    _entity = new RecipeVideo();
    if (_cursorIndexOfVidId != -1) {
      final int _tmpVidId;
      _tmpVidId = cursor.getInt(_cursorIndexOfVidId);
      _entity.setVidId(_tmpVidId);
    }
    if (_cursorIndexOfMediaId != -1) {
      final String _tmpMediaId;
      if (cursor.isNull(_cursorIndexOfMediaId)) {
        _tmpMediaId = null;
      } else {
        _tmpMediaId = cursor.getString(_cursorIndexOfMediaId);
      }
      _entity.setMediaId(_tmpMediaId);
    }
    if (_cursorIndexOfIsPrimary != -1) {
      final boolean _tmpIsPrimary;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsPrimary);
      // Any nonzero IsPrimary value becomes true, matching the 1/0 written by the insertion
      // adapter.
      _tmpIsPrimary = _tmp != 0;
      _entity.setPrimary(_tmpIsPrimary);
    }
    if (_cursorIndexOfRecipeId != -1) {
      final int _tmpRecipeId;
      _tmpRecipeId = cursor.getInt(_cursorIndexOfRecipeId);
      _entity.setRecipeId(_tmpRecipeId);
    }
    return _entity;
  }
}
