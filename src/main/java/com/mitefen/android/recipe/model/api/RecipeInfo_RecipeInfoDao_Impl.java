/*
 * Implements the RecipeInfo DAO over a RoomDatabase. delete clears the RecipeInfo table inside a
 * transaction with a reusable prepared statement. getResults runs any raw query and maps each row
 * to a RecipeInfo. The cursor converter looks up each column by name and skips any that the query
 * did not return, so queries that select only some columns still work and leave the other fields
 * at their defaults. The poster is stored as text and turned back into a UserSnapshot by the
 * converter field.
 */
package com.mitefen.android.recipe.model.api;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitefen.android.util.database.converters.UserSnapshotConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecipeInfo_RecipeInfoDao_Impl implements RecipeInfo.RecipeInfoDao {
  public final RoomDatabase __db;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Turns the Poster column's text, or null, back into a UserSnapshot.
   */
  public final UserSnapshotConverter __userSnapshotConverter = new UserSnapshotConverter();

  public RecipeInfo_RecipeInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // A SharedSQLiteStatement compiles the delete once and hands out the same statement on later
    // calls, as long as it has been released.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecipeInfo";
        return _query;
      }
    };
  }

  @Override
  public void delete() {
    // The statement is acquired before the transaction opens. It is released in finally after
    // endTransaction, so it goes back to the pool even when the delete throws; a thrown delete
    // also skips setTransactionSuccessful, which rolls it back.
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
  public List<RecipeInfo> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The two trailing arguments ask for no cursor copy and no cancellation signal.
    final Cursor cursor = DBUtil.query(__db, query, false, null);
    try {
      // Sizes the list to the row count; an empty result gives an empty list, not null.
      final List<RecipeInfo> _result = new ArrayList<RecipeInfo>(cursor.getCount());
      while(cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeInfo(cursor));
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  public final RecipeInfo __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeInfo(
      Cursor cursor) {
    // getColumnIndex returns -1 for a name the query did not select, and each -1 skips its
    // assignment below.
    final int _cursorIndexOfStarRating = CursorUtil.getColumnIndex(cursor, "StarRating");
    final int _cursorIndexOfWebURL = CursorUtil.getColumnIndex(cursor, "WebURL");
    final int _cursorIndexOfReviewCount = CursorUtil.getColumnIndex(cursor, "ReviewCount");
    final int _cursorIndexOfPoster = CursorUtil.getColumnIndex(cursor, "Poster");
    final int _cursorIndexOfIsPrivate = CursorUtil.getColumnIndex(cursor, "IsPrivate");
    final int _cursorIndexOfTotalTries = CursorUtil.getColumnIndex(cursor, "TotalTries");
    final int _cursorIndexOfHasVideos = CursorUtil.getColumnIndex(cursor, "HasVideos");
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndex(cursor, "Title");
    final int _cursorIndexOfHeroPhotoUrl = CursorUtil.getColumnIndex(cursor, "PhotoUrl");

    // isFavorite and isTrySoon have no column, so rows read here always keep them false. Fields
    // whose columns are absent keep the defaults set by the no-argument constructor.
    final RecipeInfo _entity = new RecipeInfo();
    if (_cursorIndexOfStarRating != -1) {
      _entity.starRating = cursor.getDouble(_cursorIndexOfStarRating);
    }

    if (_cursorIndexOfWebURL != -1) {
      if (cursor.isNull(_cursorIndexOfWebURL)) {
        _entity.webURL = null;
      } else {
        _entity.webURL = cursor.getString(_cursorIndexOfWebURL);
      }
    }

    if (_cursorIndexOfReviewCount != -1) {
      _entity.reviewCount = cursor.getInt(_cursorIndexOfReviewCount);
    }

    // A NULL column passes null to the converter, so whatever the converter returns for null
    // decides the poster.
    if (_cursorIndexOfPoster != -1) {
      final String _tmpPoster;
      if (cursor.isNull(_cursorIndexOfPoster)) {
        _tmpPoster = null;
      } else {
        _tmpPoster = cursor.getString(_cursorIndexOfPoster);
      }
      _entity.poster = __userSnapshotConverter.toUserSnapshot(_tmpPoster);
    }

    if (_cursorIndexOfIsPrivate != -1) {
      // Booleans are stored as integers: any non-zero value reads as true.
      _entity.isPrivate = cursor.getInt(_cursorIndexOfIsPrivate) != 0;
    }

    if (_cursorIndexOfTotalTries != -1) {
      _entity.totalTries = cursor.getInt(_cursorIndexOfTotalTries);
    }

    if (_cursorIndexOfHasVideos != -1) {
      _entity.hasVideos = cursor.getInt(_cursorIndexOfHasVideos) != 0;
    }

    // The id column is read under the lowercase name "id", unlike the capitalized names of the
    // other columns.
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
