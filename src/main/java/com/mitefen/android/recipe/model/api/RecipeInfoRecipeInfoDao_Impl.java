/*
 * Reads and clears rows of the RecipeInfo table through Room, with no insert path. delete empties
 * the table inside a transaction using one reusable DELETE statement. getResults runs a query
 * built by the caller and maps every row to a RecipeInfo through the cursor converter. The Poster
 * column holds text that UserSnapshotConverter turns back into an object for each row.
 */
package com.mitefen.android.recipe.model.api;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitefen.android.util.database.converters.UserSnapshotConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecipeInfoRecipeInfoDao_Impl implements RecipeInfo.RecipeInfoDao {
  public final RoomDatabase __db;

  // One converter instance, created with this object, is reused for the Poster column of every
  // row.
  public final UserSnapshotConverter __userSnapshotConverter = new UserSnapshotConverter();

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public RecipeInfoRecipeInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecipeInfo";
        return _query;
      }
    };
  }

  // Removes every RecipeInfo row in one transaction; the statement is released in finally so a
  // later call can reuse it even if the delete throws.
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

  // Caller-supplied query; columns it does not select stay unset on each entity, and zero rows
  // give an empty list.
  @Override
  public List<RecipeInfo> getResults(final SupportSQLiteQuery _internalQuery) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {
      final List<RecipeInfo> _result = new ArrayList<RecipeInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeInfo(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the cursor's current row to a RecipeInfo by column name; a column at index -1 leaves its
  // field untouched.
  public final RecipeInfo __entityCursorConverter_comMitefenAndroidRecipeModelApiRecipeInfo(
      Cursor cursor) {
    final int _cursorIndexOfStarRating = cursor.getColumnIndex("StarRating");
    final int _cursorIndexOfWebUrl = cursor.getColumnIndex("WebURL");
    final int _cursorIndexOfNumReviews = cursor.getColumnIndex("ReviewCount");
    final int _cursorIndexOfPoster = cursor.getColumnIndex("Poster");
    final int _cursorIndexOfIsPrivate = cursor.getColumnIndex("IsPrivate");
    final int _cursorIndexOfNumTries = cursor.getColumnIndex("TotalTries");
    final int _cursorIndexOfHasVideo = cursor.getColumnIndex("HasVideos");
    final int _cursorIndexOfRecipeID = cursor.getColumnIndex("id");
    final int _cursorIndexOfTitle = cursor.getColumnIndex("Title");
    final int _cursorIndexOfPhotoUrl = cursor.getColumnIndex("PhotoUrl");
    final RecipeInfo _entity = new RecipeInfo();
    // starRating is a primitive double read without a null check, so a NULL rating cannot come
    // back as null.
    if (_cursorIndexOfStarRating != -1) {
      final double _tmpStarRating;
      _tmpStarRating = cursor.getDouble(_cursorIndexOfStarRating);
      _entity.starRating = _tmpStarRating;
    }
    if (_cursorIndexOfWebUrl != -1) {
      final String _tmpWebURL;
      if (cursor.isNull(_cursorIndexOfWebUrl)) {
        _tmpWebURL = null;
      } else {
        _tmpWebURL = cursor.getString(_cursorIndexOfWebUrl);
      }
      _entity.webURL = _tmpWebURL;
    }
    // The ReviewCount column fills reviewCount and TotalTries below fills totalTries, both as
    // primitive ints.
    if (_cursorIndexOfNumReviews != -1) {
      final int _tmpNumReviews;
      _tmpNumReviews = cursor.getInt(_cursorIndexOfNumReviews);
      _entity.reviewCount = _tmpNumReviews;
    }
    // The Poster text, or null when the column holds NULL, is handed to the converter, which
    // builds the poster object.
    if (_cursorIndexOfPoster != -1) {
      final String _tmp;
      if (cursor.isNull(_cursorIndexOfPoster)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(_cursorIndexOfPoster);
      }
      _entity.poster = __userSnapshotConverter.toUserSnapshot(_tmp);
    }
    // The integer becomes a boolean by testing for nonzero: 1 gives true and 0 gives false.
    // HasVideos below follows the same rule.
    if (_cursorIndexOfIsPrivate != -1) {
      final boolean _tmpIsPrivate;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_cursorIndexOfIsPrivate);
      _tmpIsPrivate = _tmp_1 != 0;
      _entity.isPrivate = _tmpIsPrivate;
    }
    if (_cursorIndexOfNumTries != -1) {
      final int _tmpNumTries;
      _tmpNumTries = cursor.getInt(_cursorIndexOfNumTries);
      _entity.totalTries = _tmpNumTries;
    }
    if (_cursorIndexOfHasVideo != -1) {
      final boolean _tmpHasVideo;
      final int _tmp_2;
      _tmp_2 = cursor.getInt(_cursorIndexOfHasVideo);
      _tmpHasVideo = _tmp_2 != 0;
      _entity.hasVideos = _tmpHasVideo;
    }
    // The id column fills the id field; PhotoUrl below fills heroPhotoUrl.
    if (_cursorIndexOfRecipeID != -1) {
      final int _tmpRecipeID;
      _tmpRecipeID = cursor.getInt(_cursorIndexOfRecipeID);
      _entity.id = _tmpRecipeID;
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
    if (_cursorIndexOfPhotoUrl != -1) {
      final String _tmpHeroPhotoUrl;
      if (cursor.isNull(_cursorIndexOfPhotoUrl)) {
        _tmpHeroPhotoUrl = null;
      } else {
        _tmpHeroPhotoUrl = cursor.getString(_cursorIndexOfPhotoUrl);
      }
      _entity.heroPhotoUrl = _tmpHeroPhotoUrl;
    }
    return _entity;
  }
}
