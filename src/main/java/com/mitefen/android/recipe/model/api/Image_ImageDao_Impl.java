/*
 * Implements ImageDao on a Room database by running SQL directly over statements and cursors.
 * Writes go through an insertion adapter or through reusable shared statements, each inside a
 * transaction that is committed only when the statement finishes without throwing. Reads bind the
 * argument into a pooled query, walk the cursor and build an Image per row. The DateTime and
 * UserSnapshot converters handle the two columns stored as a number and as text. Every method
 * closes its cursor and releases its statements in finally blocks, so they are freed even when a
 * query fails.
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

import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.database.converters.DateTimeConverter;
import com.mitefen.android.util.database.converters.UserSnapshotConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Image_ImageDao_Impl implements Image.ImageDao {
  // The database that every statement and query runs against; it is set once at construction.
  public final RoomDatabase __db;

  // Converter instances are held here and reused for every row, rather than created on each call.
  public final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  public final UserSnapshotConverter __userSnapshotConverter = new UserSnapshotConverter();

  // Builds the INSERT OR REPLACE statement and binds an Image's seven columns into it.
  public final EntityInsertionAdapter<Image> __insertionAdapterOfImage;

  // Shared statements are compiled once and handed out by acquire; each use must release its
  // statement so that later calls can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public final SharedSQLiteStatement __preparedStmtOfDeleteItemById;

  public Image_ImageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfImage = new EntityInsertionAdapter<Image>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 7 used in bind below; changing one
        // without the other would store values in the wrong columns.
        return "INSERT OR REPLACE INTO `Images` (`id`,`ImageURL`,`CreationDate`,`IsPrimary`,`Caption`,`Recipe`,`Poster`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Image value) {
        // The id is bound as given, so an Image with id 0 replaces whatever row already has id 0.
        stmt.bindLong(1, value.getId());
        if (value.url == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.url);
        }
        // When the converter returns null, the column is bound as SQL NULL instead of a value.
        final Long _tmp;
        _tmp = __dateTimeConverter.dateToTimestamp(value.getCreationDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        final int _tmp_1;
        // SQLite has no boolean type, so the flag is stored as 1 or 0, and the readers treat any
        // nonzero value as true.
        _tmp_1 = value.isPrimary ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        if (value.caption == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.caption);
        }
        stmt.bindLong(6, value.recipeId);
        final String _tmp_2;
        _tmp_2 = __userSnapshotConverter.fromUserSnapshot(value.getPoster());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Images";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItemById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Images WHERE id == ?";
        return _query;
      }
    };
  }

  @Override
  public void insertImage(final Image image) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfImage.insert(image);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction rolls back unless setTransactionSuccessful was reached, so an exception
      // from insert leaves the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after it ends, so
    // it returns to the pool even when the delete throws.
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
  public void deleteItemById(final String uid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteItemById.acquire();
    // A null uid is bound as SQL NULL; because "id == NULL" is never true in SQLite, such a call
    // deletes nothing.
    if (uid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, uid);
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
  public Image getImageById(final long uid) {
    final String _sql = "SELECT * FROM Images WHERE id  == ?";
    // Acquires a pooled query with one argument slot; the release in finally hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails if the result lacks a column, unlike the lenient lookup that
      // getResults uses.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageURL");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreationDate");
      final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrimary");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "Caption");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipe");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "Poster");
      final Image _result;
      // Only the first row is read, and id is the primary key, so there is at most one; no row
      // yields null.
      if(_cursor.moveToFirst()) {
        _result = new Image();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _result.url = null;
        } else {
          _result.url = _cursor.getString(_cursorIndexOfUrl);
        }
        final Long _tmp;
        // A NULL CreationDate goes to the converter as a null Long rather than 0, which keeps "no
        // date" apart from the epoch.
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        final DateTime _tmp_1;
        _tmp_1 = __dateTimeConverter.fromTimestamp(_tmp);
        _result.setCreationDate(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPrimary);
        _result.isPrimary = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _result.caption = null;
        } else {
          _result.caption = _cursor.getString(_cursorIndexOfCaption);
        }
        _result.recipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPoster);
        }
        final UserSnapshot _tmp_4;
        _tmp_4 = __userSnapshotConverter.toUserSnapshot(_tmp_3);
        _result.setPoster(_tmp_4);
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
  public List<Image> getImagesByRecipe(final int recipe_id) {
    final String _sql = "SELECT * FROM Images WHERE Recipe == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, recipe_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "ImageURL");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreationDate");
      final int _cursorIndexOfIsPrimary = CursorUtil.getColumnIndexOrThrow(_cursor, "IsPrimary");
      final int _cursorIndexOfCaption = CursorUtil.getColumnIndexOrThrow(_cursor, "Caption");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipe");
      final int _cursorIndexOfPoster = CursorUtil.getColumnIndexOrThrow(_cursor, "Poster");
      // The list is presized to the row count; a recipe id with no rows gives an empty list, never
      // null.
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        _item = new Image();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        if (_cursor.isNull(_cursorIndexOfUrl)) {
          _item.url = null;
        } else {
          _item.url = _cursor.getString(_cursorIndexOfUrl);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        final DateTime _tmp_1;
        _tmp_1 = __dateTimeConverter.fromTimestamp(_tmp);
        _item.setCreationDate(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsPrimary);
        _item.isPrimary = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfCaption)) {
          _item.caption = null;
        } else {
          _item.caption = _cursor.getString(_cursorIndexOfCaption);
        }
        _item.recipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfPoster)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfPoster);
        }
        final UserSnapshot _tmp_4;
        _tmp_4 = __userSnapshotConverter.toUserSnapshot(_tmp_3);
        _item.setPoster(_tmp_4);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Image> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<Image> _result = new ArrayList<Image>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Image _item;
        // Uses the lenient converter below, because a raw query may return only some of the
        // columns.
        _item = __entityCursorConverter_comMitefenAndroidRecipeModelApiImage(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Reports no required converters; the DateTime and UserSnapshot converters are instantiated
  // directly in this class.
  public static List<java.lang.Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Turns the cursor's current row into an Image, skipping any column the cursor lacks;
  // getColumnIndex gives -1 for those, and the field keeps its default. For a query selecting only
  // id and ImageURL, the result has those two set, isPrimary false, recipeId 0, and a null date,
  // caption and poster.
  public final Image __entityCursorConverter_comMitefenAndroidRecipeModelApiImage(
      final Cursor cursor) {
    final int columnIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int columnIndexOfUrl = CursorUtil.getColumnIndex(cursor, "ImageURL");
    final int columnIndexOfCreationDate = CursorUtil.getColumnIndex(cursor, "CreationDate");
    final int columnIndexOfIsPrimary = CursorUtil.getColumnIndex(cursor, "IsPrimary");
    final int columnIndexOfCaption = CursorUtil.getColumnIndex(cursor, "Caption");
    final int columnIndexOfRecipeId = CursorUtil.getColumnIndex(cursor, "Recipe");
    final int columnIndexOfPoster = CursorUtil.getColumnIndex(cursor, "Poster");
    final Image _entity;
    _entity = new Image();
    if (columnIndexOfId != -1) {
      final long _tmpId;
      _tmpId = cursor.getLong(columnIndexOfId);
      _entity.setId(_tmpId);
    }
    if (columnIndexOfUrl != -1) {
      if (cursor.isNull(columnIndexOfUrl)) {
        _entity.url = null;
      } else {
        _entity.url = cursor.getString(columnIndexOfUrl);
      }
    }
    if (columnIndexOfCreationDate != -1) {
      final Long _tmp;
      if (cursor.isNull(columnIndexOfCreationDate)) {
        _tmp = null;
      } else {
        _tmp = cursor.getLong(columnIndexOfCreationDate);
      }
      final DateTime _tmp_1;
      _tmp_1 = __dateTimeConverter.fromTimestamp(_tmp);
      _entity.setCreationDate(_tmp_1);
    }
    if (columnIndexOfIsPrimary != -1) {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(columnIndexOfIsPrimary);
      _entity.isPrimary = _tmp_2 != 0;
    }
    if (columnIndexOfCaption != -1) {
      if (cursor.isNull(columnIndexOfCaption)) {
        _entity.caption = null;
      } else {
        _entity.caption = cursor.getString(columnIndexOfCaption);
      }
    }
    if (columnIndexOfRecipeId != -1) {
      _entity.recipeId = cursor.getInt(columnIndexOfRecipeId);
    }
    if (columnIndexOfPoster != -1) {
      final String _tmp_3;
      if (cursor.isNull(columnIndexOfPoster)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getString(columnIndexOfPoster);
      }
      final UserSnapshot _tmp_4;
      _tmp_4 = __userSnapshotConverter.toUserSnapshot(_tmp_3);
      _entity.setPoster(_tmp_4);
    }
    return _entity;
  }
}
