/*
 * Reads and clears rows of the RecipeSnapshot table through Room. delete empties the table inside
 * a transaction using one reusable DELETE statement. getResults runs a query supplied by the
 * caller and turns each row into a RecipeSnapshot, with only id, Title and PhotoUrl mapped.
 * Neither method inserts rows.
 */
package com.mitefen.android.recipe.model.api;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecipeSnapshotRecipeSnapshotDao_Impl implements RecipeSnapshot.RecipeSnapshotDao {
  public final RoomDatabase __db;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public RecipeSnapshotRecipeSnapshotDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecipeSnapshot";
        return _query;
      }
    };
  }

  // Removes every row in one transaction; releasing the statement in finally returns it for reuse
  // even if the delete throws.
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

  // A query that returns no rows yields an empty list; the cursor is closed in finally either way.
  @Override
  public List<RecipeSnapshot> getResults(final SupportSQLiteQuery _internalQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {
      final List<RecipeSnapshot> _result = new ArrayList<RecipeSnapshot>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeSnapshot(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the current row by column name: id to id, Title to title and PhotoUrl to heroPhotoUrl. A
  // column the query did not select leaves its field as the constructor set it, and a NULL Title
  // or PhotoUrl stays null.
  public final RecipeSnapshot __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeSnapshot(
      Cursor cursor) {
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("Title");
    final int _cursorIndexOfHeroPhotoUrl = cursor.getColumnIndex("PhotoUrl");
    final RecipeSnapshot _entity = new RecipeSnapshot();
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = cursor.getInt(_cursorIndexOfId);
      _entity.id = _tmpId;
    }
    if (_cursorIndexOfTitle != -1) {
      final String _tmpTitle;
      if (cursor.isNull(_cursorIndexOfTitle)) {
        _tmpTitle = null;
      } else {
        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
      }
      _entity.title = _tmpTitle;
    }
    if (_cursorIndexOfHeroPhotoUrl != -1) {
      final String _tmpHeroPhotoUrl;
      if (cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
        _tmpHeroPhotoUrl = null;
      } else {
        _tmpHeroPhotoUrl = cursor.getString(_cursorIndexOfHeroPhotoUrl);
      }
      _entity.heroPhotoUrl = _tmpHeroPhotoUrl;
    }
    return _entity;
  }
}
