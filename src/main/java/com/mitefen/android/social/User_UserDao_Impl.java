/*
 * Persists User objects to the Users table and reads them back, using one RoomDatabase for all
 * calls. The constructor prepares an insert-or-replace adapter, an update adapter and a shared
 * delete-all statement. The adapters cover eighteen columns: twelve taken from public fields and
 * six, userId through Email, reached through getters and setters. Reads accept any query the
 * caller builds and copy each row into a fresh User. Fields whose columns the query did not select
 * are left untouched. Every method asserts it is not inside a suspending transaction, and delete
 * runs in its own transaction.
 */
package com.mitefen.android.social;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class User_UserDao_Impl implements User.UserDao {
  // Database that every statement and query in this class uses.
  public final RoomDatabase __db;

  // The column order in the INSERT fixes the parameter numbers: CreditBalance is 1 and Email is
  // 18.
  public final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  public final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public User_UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `Users` (`CreditBalance`,`miteFenAuthToken`,`UserLevel`,`PersonalUrl`,`FollowingCount`,`FollowersCount`,`AboutMe`,`IsPremium`,`PrivateRecipeCount`,`PublicRecipeCount`,`IsDownloaded`,`eatingStyle`,`userId`,`UserName`,`FirstName`,`LastName`,`PhotoUrl`,`Email`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Field names differ from some column names: recipeScanCreditBalance goes to
        // CreditBalance, aboutMeBlurb to AboutMe, and isPro to IsPremium.
        stmt.bindLong(1, value.recipeScanCreditBalance);
        if (value.miteFenAuthToken == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.miteFenAuthToken);
        }
        if (value.userLevel == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userLevel);
        }
        if (value.personalUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.personalUrl);
        }
        stmt.bindLong(5, value.followingCount);
        stmt.bindLong(6, value.followersCount);
        if (value.aboutMeBlurb == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.aboutMeBlurb);
        }
        // Booleans are stored as the integers 1 or 0. The reader maps any nonzero value back to
        // true.
        final int _tmp;
        _tmp = value.isPro ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.privateRecipeCount);
        stmt.bindLong(10, value.publicRecipeCount);
        final int _tmp_1;
        _tmp_1 = value.isDownloaded ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.eatingStyle == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.eatingStyle);
        }
        // userId and the five name, photo and email columns are read through getters, unlike the
        // public fields bound above.
        stmt.bindLong(13, value.getUserId());
        if (value.getUserName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserName());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLastName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPhotoUrl());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEmail());
        }
      }
    };
    // Binds the same 18 values, then binds userId again as parameter 19 for the WHERE clause.
    // Parameter 13 sets userId to the same value, so the row keeps its id. OR ABORT stops the
    // statement on a constraint violation.
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Users` SET `CreditBalance` = ?,`miteFenAuthToken` = ?,`UserLevel` = ?,`PersonalUrl` = ?,`FollowingCount` = ?,`FollowersCount` = ?,`AboutMe` = ?,`IsPremium` = ?,`PrivateRecipeCount` = ?,`PublicRecipeCount` = ?,`IsDownloaded` = ?,`eatingStyle` = ?,`userId` = ?,`UserName` = ?,`FirstName` = ?,`LastName` = ?,`PhotoUrl` = ?,`Email` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        stmt.bindLong(1, value.recipeScanCreditBalance);
        if (value.miteFenAuthToken == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.miteFenAuthToken);
        }
        if (value.userLevel == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userLevel);
        }
        if (value.personalUrl == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.personalUrl);
        }
        stmt.bindLong(5, value.followingCount);
        stmt.bindLong(6, value.followersCount);
        if (value.aboutMeBlurb == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.aboutMeBlurb);
        }
        final int _tmp;
        _tmp = value.isPro ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.privateRecipeCount);
        stmt.bindLong(10, value.publicRecipeCount);
        final int _tmp_1;
        _tmp_1 = value.isDownloaded ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.eatingStyle == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.eatingStyle);
        }
        stmt.bindLong(13, value.getUserId());
        if (value.getUserName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getUserName());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getLastName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPhotoUrl());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getEmail());
        }
        // Parameter 19 fills the WHERE placeholder. A User whose id has no row changes nothing.
        stmt.bindLong(19, value.getUserId());
      }
    };
    // Removes every row in Users. The statement is compiled once and reused across calls.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Users";
        return _query;
      }
    };
  }

  // The statement is acquired before the transaction and released after it ends, so it is returned
  // even if the delete throws. Without setTransactionSuccessful the deletion is rolled back.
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

  // Returns one User per row of the caller's query, in cursor order. An empty result gives an
  // empty list, not null. Any column subset may be selected because the converter skips missing
  // columns.
  @Override
  public List<User> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Takes its capacity from getCount so the list never has to grow.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final User _item;
        _item = __entityCursorConverter_comMitefenAndroidSocialUser(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Empty because booleans become 0 or 1 inline and every other column maps directly to an int or
  // a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills a new User from the cursor's current row without advancing the cursor. A column the
  // query did not select is found as -1, and its field keeps whatever new User() gave it. Example:
  // a query selecting only userId 7 and IsPremium 2 yields userId 7, isPro true, and constructor
  // defaults everywhere else.
  public final User  __entityCursorConverter_comMitefenAndroidSocialUser(final Cursor cursor) {
    final int _columnIndexOfRecipeScanCreditBalance = CursorUtil.getColumnIndex(cursor, "CreditBalance");
    final int _columnIndexOfMiteFenAuthToken = CursorUtil.getColumnIndex(cursor, "miteFenAuthToken");
    final int _columnIndexOfUserLevel = CursorUtil.getColumnIndex(cursor, "UserLevel");
    final int _columnIndexOfPersonalUrl = CursorUtil.getColumnIndex(cursor, "PersonalUrl");
    final int _columnIndexOfFollowingCount = CursorUtil.getColumnIndex(cursor, "FollowingCount");
    final int _columnIndexOfFollowersCount = CursorUtil.getColumnIndex(cursor, "FollowersCount");
    final int _columnIndexOfAboutMeBlurb = CursorUtil.getColumnIndex(cursor, "AboutMe");
    final int _columnIndexOfIsPro = CursorUtil.getColumnIndex(cursor, "IsPremium");
    final int _columnIndexOfPrivateRecipeCount = CursorUtil.getColumnIndex(cursor, "PrivateRecipeCount");
    final int _columnIndexOfPublicRecipeCount = CursorUtil.getColumnIndex(cursor, "PublicRecipeCount");
    final int _columnIndexOfIsDownloaded = CursorUtil.getColumnIndex(cursor, "IsDownloaded");
    final int _columnIndexOfEatingStyle = CursorUtil.getColumnIndex(cursor, "eatingStyle");
    final int _columnIndexOfUserId = CursorUtil.getColumnIndex(cursor, "userId");
    final int _columnIndexOfUserName = CursorUtil.getColumnIndex(cursor, "UserName");
    final int _columnIndexOfFirstName = CursorUtil.getColumnIndex(cursor, "FirstName");
    final int _columnIndexOfLastName = CursorUtil.getColumnIndex(cursor, "LastName");
    final int _columnIndexOfPhotoUrl = CursorUtil.getColumnIndex(cursor, "PhotoUrl");
    final int _columnIndexOfEmail = CursorUtil.getColumnIndex(cursor, "Email");
    // Starts from the no-argument constructor, so defaults for missing columns come from User
    // itself rather than from this method.
    final User _entity = new User();
    if (_columnIndexOfRecipeScanCreditBalance != -1) {
      final int _tmpRecipeScanCreditBalance;
      _tmpRecipeScanCreditBalance = cursor.getInt(_columnIndexOfRecipeScanCreditBalance);
      _entity.recipeScanCreditBalance = _tmpRecipeScanCreditBalance;
    }
    if (_columnIndexOfMiteFenAuthToken != -1) {
      // An explicit isNull check keeps SQL NULL as Java null.
      if (cursor.isNull(_columnIndexOfMiteFenAuthToken)) {
        _entity.miteFenAuthToken = null;
      } else {
        _entity.miteFenAuthToken = cursor.getString(_columnIndexOfMiteFenAuthToken);
      }
    }
    if (_columnIndexOfUserLevel != -1) {
      if (cursor.isNull(_columnIndexOfUserLevel)) {
        _entity.userLevel = null;
      } else {
        _entity.userLevel = cursor.getString(_columnIndexOfUserLevel);
      }
    }
    if (_columnIndexOfPersonalUrl != -1) {
      if (cursor.isNull(_columnIndexOfPersonalUrl)) {
        _entity.personalUrl = null;
      } else {
        _entity.personalUrl = cursor.getString(_columnIndexOfPersonalUrl);
      }
    }
    if (_columnIndexOfFollowingCount != -1) {
      final int _tmpFollowingCount;
      _tmpFollowingCount = cursor.getInt(_columnIndexOfFollowingCount);
      _entity.followingCount = _tmpFollowingCount;
    }
    if (_columnIndexOfFollowersCount != -1) {
      final int _tmpFollowersCount;
      _tmpFollowersCount = cursor.getInt(_columnIndexOfFollowersCount);
      _entity.followersCount = _tmpFollowersCount;
    }
    if (_columnIndexOfAboutMeBlurb != -1) {
      if (cursor.isNull(_columnIndexOfAboutMeBlurb)) {
        _entity.aboutMeBlurb = null;
      } else {
        _entity.aboutMeBlurb = cursor.getString(_columnIndexOfAboutMeBlurb);
      }
    }
    if (_columnIndexOfIsPro != -1) {
      final boolean _tmpIsPro;
      final int _tmp;
      _tmp = cursor.getInt(_columnIndexOfIsPro);
      // Any nonzero stored value becomes true, so 2 or -1 read as true just like 1.
      _tmpIsPro = _tmp != 0;
      _entity.isPro = _tmpIsPro;
    }
    if (_columnIndexOfPrivateRecipeCount != -1) {
      final int _tmpPrivateRecipeCount;
      _tmpPrivateRecipeCount = cursor.getInt(_columnIndexOfPrivateRecipeCount);
      _entity.privateRecipeCount = _tmpPrivateRecipeCount;
    }
    if (_columnIndexOfPublicRecipeCount != -1) {
      final int _tmpPublicRecipeCount;
      _tmpPublicRecipeCount = cursor.getInt(_columnIndexOfPublicRecipeCount);
      _entity.publicRecipeCount = _tmpPublicRecipeCount;
    }
    if (_columnIndexOfIsDownloaded != -1) {
      final boolean _tmpIsDownloaded;
      final int _tmp_1;
      _tmp_1 = cursor.getInt(_columnIndexOfIsDownloaded);
      _tmpIsDownloaded = _tmp_1 != 0;
      _entity.isDownloaded = _tmpIsDownloaded;
    }
    if (_columnIndexOfEatingStyle != -1) {
      if (cursor.isNull(_columnIndexOfEatingStyle)) {
        _entity.eatingStyle = null;
      } else {
        _entity.eatingStyle = cursor.getString(_columnIndexOfEatingStyle);
      }
    }
    // The identity columns are set through setters, matching the getters used when binding.
    if (_columnIndexOfUserId != -1) {
      final int _tmpUserId;
      _tmpUserId = cursor.getInt(_columnIndexOfUserId);
      _entity.setUserId(_tmpUserId);
    }
    if (_columnIndexOfUserName != -1) {
      final String _tmpUserName;
      if (cursor.isNull(_columnIndexOfUserName)) {
        _tmpUserName = null;
      } else {
        _tmpUserName = cursor.getString(_columnIndexOfUserName);
      }
      _entity.setUserName(_tmpUserName);
    }
    if (_columnIndexOfFirstName != -1) {
      final String _tmpFirstName;
      if (cursor.isNull(_columnIndexOfFirstName)) {
        _tmpFirstName = null;
      } else {
        _tmpFirstName = cursor.getString(_columnIndexOfFirstName);
      }
      _entity.setFirstName(_tmpFirstName);
    }
    if (_columnIndexOfLastName != -1) {
      final String _tmpLastName;
      if (cursor.isNull(_columnIndexOfLastName)) {
        _tmpLastName = null;
      } else {
        _tmpLastName = cursor.getString(_columnIndexOfLastName);
      }
      _entity.setLastName(_tmpLastName);
    }
    if (_columnIndexOfPhotoUrl != -1) {
      final String _tmpPhotoUrl;
      if (cursor.isNull(_columnIndexOfPhotoUrl)) {
        _tmpPhotoUrl = null;
      } else {
        _tmpPhotoUrl = cursor.getString(_columnIndexOfPhotoUrl);
      }
      _entity.setPhotoUrl(_tmpPhotoUrl);
    }
    if (_columnIndexOfEmail != -1) {
      final String _tmpEmail;
      if (cursor.isNull(_columnIndexOfEmail)) {
        _tmpEmail = null;
      } else {
        _tmpEmail = cursor.getString(_columnIndexOfEmail);
      }
      _entity.setEmail(_tmpEmail);
    }
    return _entity;
  }
}
