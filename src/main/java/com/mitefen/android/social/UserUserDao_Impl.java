/*
 * Writes, updates, clears and reads User rows in the Users table of a Room database. The
 * constructor prepares an INSERT OR REPLACE adapter and an UPDATE OR ABORT adapter, which bind the
 * same 18 columns in the same order, plus a shared DELETE statement with no WHERE clause. delete
 * empties the whole table inside a transaction. getResults maps rows of any query the caller
 * builds through a converter that fills only the columns the cursor contains. Booleans are written
 * as 1 or 0 and read back as true for any nonzero value, and null strings become SQL NULL in both
 * directions.
 */
package com.mitefen.android.social;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserUserDao_Impl implements User.UserDao {
  public final RoomDatabase __db;

  // Binds all 18 columns. Because the statement is INSERT OR REPLACE, a row that clashes on a key
  // is replaced whole: every column takes the value the passed User holds, including nulls and
  // zeros.
  public final EntityInsertionAdapter<User> __insertionAdapterOfUser;

  // Matches the target row by userId. OR ABORT means a constraint failure stops this one statement
  // and undoes only that statement's changes.
  public final EntityDeletionOrUpdateAdapter<User> __updateAdapterOfUser;

  // Compiled once. Each call takes the statement with acquire and must hand it back with release
  // so later calls can reuse it.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserUserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUser = new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes placeholder positions: CreditBalance is 1, IsPremium 8, userId 13
        // and Email 18. The bind method must use the same numbers, and the update adapter repeats
        // this order.
        return "INSERT OR REPLACE INTO `Users` (`CreditBalance`,`miteFenAuthToken`,`UserLevel`,`PersonalUrl`,`FollowingCount`,`FollowersCount`,`AboutMe`,`IsPremium`,`PrivateRecipeCount`,`PublicRecipeCount`,`IsDownloaded`,`eatingStyle`,`userId`,`UserName`,`FirstName`,`LastName`,`PhotoUrl`,`Email`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Several Java names differ from their SQL columns: recipeScanCreditBalance maps to
        // CreditBalance, aboutMeBlurb to AboutMe, and isPro to IsPremium. Renaming a column means
        // editing the SQL strings, both bind methods and the converter.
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
        // isPro and isDownloaded are stored as 1 or 0 in IsPremium and IsDownloaded, since SQLite
        // has no boolean type.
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
        // userId is bound with bindLong and has no null branch, unlike the string getters that
        // follow, each of which writes NULL when the value is null.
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
    this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // SET rewrites all 18 columns, userId included, and WHERE picks the row by the passed
        // User's userId. If no row has that id, no row changes and nothing is inserted.
        return "UPDATE OR ABORT `Users` SET `CreditBalance` = ?,`miteFenAuthToken` = ?,`UserLevel` = ?,`PersonalUrl` = ?,`FollowingCount` = ?,`FollowersCount` = ?,`AboutMe` = ?,`IsPremium` = ?,`PrivateRecipeCount` = ?,`PublicRecipeCount` = ?,`IsDownloaded` = ?,`eatingStyle` = ?,`userId` = ?,`UserName` = ?,`FirstName` = ?,`LastName` = ?,`PhotoUrl` = ?,`Email` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        // Placeholders 1 to 18 mirror the insertion binding exactly. A column added or moved must
        // be changed in both SQL strings and both bind methods, or values shift into the wrong
        // columns.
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
        // The 19th placeholder is the WHERE key.
        stmt.bindLong(19, value.getUserId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so running this statement removes every row in Users.
        final String _query = "DELETE FROM Users";
        return _query;
      }
    };
  }

  // Empties the Users table. The statement is acquired before the transaction begins and released
  // in finally after endTransaction, so it goes back to the shared slot even when the delete
  // throws; in that case the transaction ends unmarked and the delete is rolled back.
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows that executeUpdateDelete returns is discarded, so the caller
      // cannot tell whether the table was already empty.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Runs a query the caller built and maps each row with the tolerant converter, so the query may
  // select only some columns. Only the cursor is closed here; the query object stays with the
  // caller.
  @Override
  public List<User> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // The list is sized from getCount. A query that matches nothing gives an empty list, not
      // null.
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        _item = __entityCursorConverter_comMitefenAndroidSocialUser(_cursor);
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

  // Called once per row by getResults, and it looks up all 18 column indexes by name on every
  // call. An index of -1 means the query did not select that column, and the field keeps whatever
  // new User() gave it. For example, SELECT userId, UserName FROM Users yields users with only
  // those two fields set.
  public final User __entityCursorConverter_comMitefenAndroidSocialUser(final Cursor cursor) {
    final int _cursorIndexOfRecipeScanCreditBalance = cursor.getColumnIndex("CreditBalance");
    final int _cursorIndexOfMiteFenAuthToken = cursor.getColumnIndex("miteFenAuthToken");
    final int _cursorIndexOfUserLevel = cursor.getColumnIndex("UserLevel");
    final int _cursorIndexOfPersonalUrl = cursor.getColumnIndex("PersonalUrl");
    final int _cursorIndexOfFollowingCount = cursor.getColumnIndex("FollowingCount");
    final int _cursorIndexOfFollowersCount = cursor.getColumnIndex("FollowersCount");
    final int _cursorIndexOfAboutMeBlurb = cursor.getColumnIndex("AboutMe");
    final int _cursorIndexOfIsPro = cursor.getColumnIndex("IsPremium");
    final int _cursorIndexOfPrivateRecipeCount = cursor.getColumnIndex("PrivateRecipeCount");
    final int _cursorIndexOfPublicRecipeCount = cursor.getColumnIndex("PublicRecipeCount");
    final int _cursorIndexOfIsDownloaded = cursor.getColumnIndex("IsDownloaded");
    final int _cursorIndexOfEatingStyle = cursor.getColumnIndex("eatingStyle");
    final int _cursorIndexOfUserId = cursor.getColumnIndex("userId");
    final int _cursorIndexOfUserName = cursor.getColumnIndex("UserName");
    final int _cursorIndexOfFirstName = cursor.getColumnIndex("FirstName");
    final int _cursorIndexOfLastName = cursor.getColumnIndex("LastName");
    final int _cursorIndexOfPhotoUrl = cursor.getColumnIndex("PhotoUrl");
    final int _cursorIndexOfEmail = cursor.getColumnIndex("Email");
    final User _entity;
    _entity = new User();
    // Each block runs only when its column is present. Columns are handled independently, so a
    // partial query never fails here; it just leaves fields unset.
    if (_cursorIndexOfRecipeScanCreditBalance != -1) {
      final int _tmprecipeScanCreditBalance;
      _tmprecipeScanCreditBalance = cursor.getInt(_cursorIndexOfRecipeScanCreditBalance);
      _entity.recipeScanCreditBalance = _tmprecipeScanCreditBalance;
    }
    if (_cursorIndexOfMiteFenAuthToken != -1) {
      final String _tmpbigOvenAuthToken;
      // A NULL string column is copied as Java null, mirroring the bindNull branches in the
      // adapters.
      if (cursor.isNull(_cursorIndexOfMiteFenAuthToken)) {
        _tmpbigOvenAuthToken = null;
      } else {
        _tmpbigOvenAuthToken = cursor.getString(_cursorIndexOfMiteFenAuthToken);
      }
      _entity.miteFenAuthToken = _tmpbigOvenAuthToken;
    }
    if (_cursorIndexOfUserLevel != -1) {
      final String _tmpuserLevel;
      if (cursor.isNull(_cursorIndexOfUserLevel)) {
        _tmpuserLevel = null;
      } else {
        _tmpuserLevel = cursor.getString(_cursorIndexOfUserLevel);
      }
      _entity.userLevel = _tmpuserLevel;
    }
    if (_cursorIndexOfPersonalUrl != -1) {
      final String _tmppersonalUrl;
      if (cursor.isNull(_cursorIndexOfPersonalUrl)) {
        _tmppersonalUrl = null;
      } else {
        _tmppersonalUrl = cursor.getString(_cursorIndexOfPersonalUrl);
      }
      _entity.personalUrl = _tmppersonalUrl;
    }
    if (_cursorIndexOfFollowingCount != -1) {
      final int _tmpfollowingCount;
      _tmpfollowingCount = cursor.getInt(_cursorIndexOfFollowingCount);
      _entity.followingCount = _tmpfollowingCount;
    }
    if (_cursorIndexOfFollowersCount != -1) {
      final int _tmpfollowersCount;
      _tmpfollowersCount = cursor.getInt(_cursorIndexOfFollowersCount);
      _entity.followersCount = _tmpfollowersCount;
    }
    if (_cursorIndexOfAboutMeBlurb != -1) {
      final String _tmpaboutMeBlurb;
      if (cursor.isNull(_cursorIndexOfAboutMeBlurb)) {
        _tmpaboutMeBlurb = null;
      } else {
        _tmpaboutMeBlurb = cursor.getString(_cursorIndexOfAboutMeBlurb);
      }
      _entity.aboutMeBlurb = _tmpaboutMeBlurb;
    }
    if (_cursorIndexOfIsPro != -1) {
      final boolean _tmpisPro;
      final int _tmp;
      // IsPremium is read as an int and turned into isPro. Any nonzero value counts as true, so 1
      // and, say, 2 both read back as true.
      _tmp = cursor.getInt(_cursorIndexOfIsPro);
      _tmpisPro = _tmp != 0;
      _entity.isPro = _tmpisPro;
    }
    if (_cursorIndexOfPrivateRecipeCount != -1) {
      final int _tmpprivateRecipeCount;
      _tmpprivateRecipeCount = cursor.getInt(_cursorIndexOfPrivateRecipeCount);
      _entity.privateRecipeCount = _tmpprivateRecipeCount;
    }
    if (_cursorIndexOfPublicRecipeCount != -1) {
      final int _tmppublicRecipeCount;
      _tmppublicRecipeCount = cursor.getInt(_cursorIndexOfPublicRecipeCount);
      _entity.publicRecipeCount = _tmppublicRecipeCount;
    }
    if (_cursorIndexOfIsDownloaded != -1) {
      final boolean _tmpisDownloaded;
      final int _tmp_1;
      // IsDownloaded follows the same 0/1 rule. It uses its own temporary because both values are
      // declared in the same method scope.
      _tmp_1 = cursor.getInt(_cursorIndexOfIsDownloaded);
      _tmpisDownloaded = _tmp_1 != 0;
      _entity.isDownloaded = _tmpisDownloaded;
    }
    if (_cursorIndexOfEatingStyle != -1) {
      final String _tmpeatingStyle;
      if (cursor.isNull(_cursorIndexOfEatingStyle)) {
        _tmpeatingStyle = null;
      } else {
        _tmpeatingStyle = cursor.getString(_cursorIndexOfEatingStyle);
      }
      _entity.eatingStyle = _tmpeatingStyle;
    }
    // From userId on, values go through setters instead of direct field writes. The column names
    // still match the ones in the insert and update SQL.
    if (_cursorIndexOfUserId != -1) {
      final int _tmpUserId;
      _tmpUserId = cursor.getInt(_cursorIndexOfUserId);
      _entity.setUserId(_tmpUserId);
    }
    if (_cursorIndexOfUserName != -1) {
      final String _tmpUserName;
      if (cursor.isNull(_cursorIndexOfUserName)) {
        _tmpUserName = null;
      } else {
        _tmpUserName = cursor.getString(_cursorIndexOfUserName);
      }
      _entity.setUserName(_tmpUserName);
    }
    if (_cursorIndexOfFirstName != -1) {
      final String _tmpFirstName;
      if (cursor.isNull(_cursorIndexOfFirstName)) {
        _tmpFirstName = null;
      } else {
        _tmpFirstName = cursor.getString(_cursorIndexOfFirstName);
      }
      _entity.setFirstName(_tmpFirstName);
    }
    if (_cursorIndexOfLastName != -1) {
      final String _tmpLastName;
      if (cursor.isNull(_cursorIndexOfLastName)) {
        _tmpLastName = null;
      } else {
        _tmpLastName = cursor.getString(_cursorIndexOfLastName);
      }
      _entity.setLastName(_tmpLastName);
    }
    if (_cursorIndexOfPhotoUrl != -1) {
      final String _tmpPhotoUrl;
      if (cursor.isNull(_cursorIndexOfPhotoUrl)) {
        _tmpPhotoUrl = null;
      } else {
        _tmpPhotoUrl = cursor.getString(_cursorIndexOfPhotoUrl);
      }
      _entity.setPhotoUrl(_tmpPhotoUrl);
    }
    if (_cursorIndexOfEmail != -1) {
      final String _tmpEmail;
      if (cursor.isNull(_cursorIndexOfEmail)) {
        _tmpEmail = null;
      } else {
        _tmpEmail = cursor.getString(_cursorIndexOfEmail);
      }
      _entity.setEmail(_tmpEmail);
    }
    return _entity;
  }
}
