/*
 * Implements the RecipeSnapshot DAO over a RoomDatabase. delete empties the RecipeSnapshot table
 * through a shared prepared statement inside a transaction. getResults runs a raw query and
 * converts each row by column name. Only id, Title and PhotoUrl are read, so heroPhoto stays null
 * on loaded items and getPhoto builds it later.
 */
package com.mitefen.android.recipe.model.api;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecipeSnapshot_RecipeSnapshotDao_Impl implements RecipeSnapshot.RecipeSnapshotDao {
  public final RoomDatabase __db;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public RecipeSnapshot_RecipeSnapshotDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Compiled once and reused for each delete call, as long as the previous use was released.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecipeSnapshot";
        return _query;
      }
    };
  }

  @Override
  public void delete() {
    // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls
    // back. The statement is still released in finally.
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
  public List<RecipeSnapshot> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The cursor is closed in finally even if row conversion throws. An empty result returns an
    // empty list.
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      final List<RecipeSnapshot> _result = new ArrayList<RecipeSnapshot>(cursor.getCount());
      while(cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeSnapshot(cursor));
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  public final RecipeSnapshot __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeSnapshot(
      Cursor cursor) {
    // A column that the query did not select yields -1, and that field keeps its default (0 or
    // null).
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(cursor, "Title");
    final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndex(cursor, "PhotoUrl");

    final RecipeSnapshot _entity = new RecipeSnapshot();
    if (_cursorIndexOfId != -1) {
      _entity.id = cursor.getInt(_cursorIndexOfId);
    }

    if (_cursorIndexOfTitle != -1) {
      if (cursor.isNull(_cursorIndexOfTitle)) {
        _entity.title = null;
      } else {
        _entity.title = cursor.getString(_cursorIndexOfTitle);
      }
    }

    if (_cursorIndexOfHeroPhotoUrl != -1) {
      if (cursor.isNull(_cursorIndexOfHeroPhotoUrl)) {
        _entity.heroPhotoUrl = null;
      } else {
        _entity.heroPhotoUrl = cursor.getString(_cursorIndexOfHeroPhotoUrl);
      }
    }

    return _entity;
  }
}
