/*
 * Stores RecipeVideo rows in the Videos table through Room and reads them back by video id, by
 * recipe id, or through a caller-supplied query. Inserts go through one insertion adapter built in
 * the constructor and run inside a transaction on the shared RoomDatabase. Each fixed read takes a
 * pooled statement, binds its single argument, walks the cursor and copies every column into a new
 * RecipeVideo. The cursor is closed and the statement released in a finally block. Every method
 * asserts it is not inside a suspending transaction before it touches the database.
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

public final class RecipeVideo_RecipeVideoDao_Impl implements RecipeVideo.RecipeVideoDao {
  /**
   * Database used by every method; the constructor also hands it to the insertion adapter.
   */
  public final RoomDatabase __db;

  /**
   * Built once in the constructor. It turns one RecipeVideo into the bound insert statement on
   * each insert call.
   */
  public final EntityInsertionAdapter<RecipeVideo> __insertionAdapterOfRecipeVideo;

  public RecipeVideo_RecipeVideoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecipeVideo = new EntityInsertionAdapter<RecipeVideo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a new row that clashes with an existing key replaces the old row
        // instead of raising a constraint error. The five placeholders are filled in this column
        // order by bind below.
        return "INSERT OR REPLACE INTO `Videos` (`vidId`,`MediaId`,`IsPrimary`,`RecipeId`,`thumbnailUrl`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecipeVideo value) {
        // Placeholder indexes are 1-based and follow the column list in createQuery, so reordering
        // one means reordering the other.
        stmt.bindLong(1, value.getVidId());
        // bindString does not accept null, so an absent MediaId is bound explicitly as SQL NULL.
        // The same applies to thumbnailUrl at index 5.
        if (value.getMediaId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMediaId());
        }
        final int _tmp;
        // SQLite has no boolean type, so IsPrimary is stored as 1 or 0. The readers below map any
        // non-zero value back to true.
        _tmp = value.isPrimary() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getRecipeId());
        if (value.thumbnailUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.thumbnailUrl);
        }
      }
    };
  }

  @Override
  public void insertRecipeVideo(final RecipeVideo recipeVideo) {
    // The transaction makes the insert atomic. setTransactionSuccessful must run before
    // endTransaction, or the insert is rolled back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecipeVideo.insert(recipeVideo);
      __db.setTransactionSuccessful();
    } finally {
      // Runs even when insert throws, so a failed insert ends its transaction without committing
      // instead of leaving it open.
      __db.endTransaction();
    }
  }

  @Override
  public RecipeVideo getRecipeVideoById(final int vidId) {
    // The SQL spells the column VidId while the cursor lookup uses vidId; SQLite matches column
    // names case-insensitively, so both name the same column.
    final String _sql = "SELECT * FROM Videos WHERE VidId == ?";
    // Taken from Room's shared statement pool with room for one argument; the finally block
    // returns it with release().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vidId);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and the null argument means the query
    // cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up by name once, before any row is read. getColumnIndexOrThrow
      // fails at once if the result lacks a column.
      final int _cursorIndexOfVidId = CursorUtil.getColumnIndexOrThrow(_cursor, "vidId");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "MediaId");
      final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrimary");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final RecipeVideo _result;
      // Only the first row is mapped. An empty result returns null, so callers must handle a
      // missing video.
      if(_cursor.moveToFirst()) {
        _result = new RecipeVideo();
        final int _tmpVidId;
        _tmpVidId = _cursor.getInt(_cursorIndexOfVidId);
        _result.setVidId(_tmpVidId);
        final String _tmpMediaId;
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _tmpMediaId = null;
        } else {
          _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        _result.setMediaId(_tmpMediaId);
        final boolean _tmpPrimary;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
        // Any non-zero stored value reads as true, e.g. 1 gives true and 0 gives false.
        _tmpPrimary = _tmp != 0;
        _result.setPrimary(_tmpPrimary);
        final int _tmpRecipeId;
        _tmpRecipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        _result.setRecipeId(_tmpRecipeId);
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _result.thumbnailUrl = null;
        } else {
          _result.thumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs whether mapping succeeded or threw, so the cursor is closed and the pooled statement
      // goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RecipeVideo getRecipeVideoByRecipeId(final int recipeId) {
    // Same mapping as getRecipeVideoById, keyed on recipe id. When a recipe has several videos,
    // only the first row returned is used, and the query has no ORDER BY to fix which row that is.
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
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final RecipeVideo _result;
      if(_cursor.moveToFirst()) {
        _result = new RecipeVideo();
        final int _tmpVidId;
        _tmpVidId = _cursor.getInt(_cursorIndexOfVidId);
        _result.setVidId(_tmpVidId);
        final String _tmpMediaId;
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _tmpMediaId = null;
        } else {
          _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        _result.setMediaId(_tmpMediaId);
        final boolean _tmpPrimary;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
        _tmpPrimary = _tmp != 0;
        _result.setPrimary(_tmpPrimary);
        final int _tmpRecipeId;
        _tmpRecipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        _result.setRecipeId(_tmpRecipeId);
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _result.thumbnailUrl = null;
        } else {
          _result.thumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        }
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
    // Same query as getRecipeVideoByRecipeId, but every matching row is kept.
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
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      // Presized to the row count. With no match the list is empty, never null.
      final List<RecipeVideo> _result = new ArrayList<RecipeVideo>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and stops after
      // the last.
      while(_cursor.moveToNext()) {
        final RecipeVideo _item;
        _item = new RecipeVideo();
        final int _tmpVidId;
        _tmpVidId = _cursor.getInt(_cursorIndexOfVidId);
        _item.setVidId(_tmpVidId);
        final String _tmpMediaId;
        if (_cursor.isNull(_cursorIndexOfMediaId)) {
          _tmpMediaId = null;
        } else {
          _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
        }
        _item.setMediaId(_tmpMediaId);
        final boolean _tmpPrimary;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPrimary);
        _tmpPrimary = _tmp != 0;
        _item.setPrimary(_tmpPrimary);
        final int _tmpRecipeId;
        _tmpRecipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        _item.setRecipeId(_tmpRecipeId);
        if (_cursor.isNull(_cursorIndexOfThumbnailUrl)) {
          _item.thumbnailUrl = null;
        } else {
          _item.thumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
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
  public List<RecipeVideo> getResults(final SupportSQLiteQuery query) {
    // Runs a query built by the caller, so the result columns are not known in advance. Each row
    // goes through the lenient converter below, which skips any column the query did not select.
    // No release() is called because the caller owns this query object.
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

  /**
   * Returns an empty list because every column maps directly to an int, boolean or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Columns missing from a raw query result are left at their defaults
  public final RecipeVideo __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeVideo(Cursor cursor) {
    final RecipeVideo _entity;
    // getColumnIndex returns -1 for an absent column instead of throwing; each guarded block below
    // checks for that value.
    final int _cursorIndexOfVidId = CursorUtil.getColumnIndex(cursor, "vidId");
    final int _cursorIndexOfMediaId = CursorUtil.getColumnIndex(cursor, "MediaId");
    final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndex(cursor, "IsPrimary");
    final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndex(cursor, "RecipeId");
    final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndex(cursor, "thumbnailUrl");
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
      final boolean _tmpPrimary;
      final int _tmp;
      _tmp = cursor.getInt(_cursorIndexOfIsPrimary);
      _tmpPrimary = _tmp != 0;
      _entity.setPrimary(_tmpPrimary);
    }
    if (_cursorIndexOfRecipeId != -1) {
      final int _tmpRecipeId;
      _tmpRecipeId = cursor.getInt(_cursorIndexOfRecipeId);
      _entity.setRecipeId(_tmpRecipeId);
    }
    if (_cursorIndexOfThumbnailUrl != -1) {
      if (cursor.isNull(_cursorIndexOfThumbnailUrl)) {
        _entity.thumbnailUrl = null;
      } else {
        _entity.thumbnailUrl = cursor.getString(_cursorIndexOfThumbnailUrl);
      }
    }
    return _entity;
  }
}
