/*
 * Stores and reads UserSnapshot rows in an SQLite table through one RoomDatabase. The constructor
 * builds the write adapters and a shared delete statement once, and each call reuses them. Reads
 * copy cursor rows into new UserSnapshot objects, either for a single id or for any query the
 * caller supplies. Every method first asserts it is not inside a suspending transaction. Each
 * write runs in its own begin, mark-successful and end sequence, so an exception rolls it back.
 */
package com.mitefen.android.social;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserSnapshotDao_Impl implements UserSnapshotDao {
  // Database that every statement, query and adapter in this class runs against.
  public final RoomDatabase __db;

  // Writes all six columns. INSERT OR REPLACE makes a row that clashes on a unique or primary key
  // replace the old row instead of failing.
  public final EntityInsertionAdapter<UserSnapshot> __insertionAdapterOfUserSnapshot;

  public final EntityDeletionOrUpdateAdapter<UserSnapshot> __updateAdapterOfUserSnapshot;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserSnapshotDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameters are 1-based and follow the column list in the INSERT, so userId is 1 and Email is
    // 6. A null string field becomes SQL NULL.
    this.__insertionAdapterOfUserSnapshot = new EntityInsertionAdapter<UserSnapshot>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `UserSnapshot` (`userId`,`UserName`,`FirstName`,`LastName`,`PhotoUrl`,`Email`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSnapshot value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhotoUrl());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmail());
        }
      }
    };
    // Binds the same six values as parameters 1 to 6, then binds userId again as parameter 7 for
    // the WHERE clause, so the row keyed by the object's id is rewritten. OR ABORT stops the
    // statement on a constraint violation.
    this.__updateAdapterOfUserSnapshot = new EntityDeletionOrUpdateAdapter<UserSnapshot>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `UserSnapshot` SET `userId` = ?,`UserName` = ?,`FirstName` = ?,`LastName` = ?,`PhotoUrl` = ?,`Email` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserSnapshot value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLastName());
        }
        if (value.getPhotoUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPhotoUrl());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getEmail());
        }
        stmt.bindLong(7, value.getUserId());
      }
    };
    // Deletes every row because there is no WHERE clause. SharedSQLiteStatement lets repeated
    // calls reuse one compiled statement.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UserSnapshot";
        return _query;
      }
    };
  }

  // Returns the SQLite row id of the written row, as reported by insertAndReturnId.
  @Override
  public long insertUserSnapshot(final UserSnapshot userSnapshot) {
    __db.assertNotSuspendingTransaction();
    // endTransaction sits in finally. If insertAndReturnId throws, setTransactionSuccessful is
    // skipped and the insert is rolled back, leaving the table unchanged.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfUserSnapshot.insertAndReturnId(userSnapshot);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released only after it ends.
    // This hands the shared statement back even when executeUpdateDelete throws.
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

  // Returns the first row whose userId equals userID, or null if none exists. SQLite matches
  // column names case-insensitively, so UserID in the WHERE clause resolves to userId. Example:
  // userID 42 is bound to parameter 1, and with no matching row moveToFirst is false and null is
  // returned.
  @Override
  public UserSnapshot getUserSnapshotById(final int userID) {
    final String _sql = "SELECT * FROM UserSnapshot WHERE UserID == ?";
    // Takes a query object from Room's pool, sized for one argument. It must be released in
    // finally so it returns to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Unlike the converter below, these lookups throw when a column is absent instead of falling
      // back to defaults.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "FirstName");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "LastName");
      final int _cursorIndexOfPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PhotoUrl");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "Email");
      final UserSnapshot _result;
      // Only the first row is read; any further matches are ignored.
      if(_cursor.moveToFirst()) {
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        final String _tmpFirstName;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirstName = null;
        } else {
          _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
        }
        final String _tmpLastName;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLastName = null;
        } else {
          _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
        }
        final String _tmpPhotoUrl;
        if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
          _tmpPhotoUrl = null;
        } else {
          _tmpPhotoUrl = _cursor.getString(_cursorIndexOfPhotoUrl);
        }
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _result = new UserSnapshot(_tmpUserId,_tmpUserName,_tmpFirstName,_tmpLastName,_tmpPhotoUrl,_tmpEmail);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled statement is released, on both the return path and
      // the exception path.
      _cursor.close();
      _statement.release();
    }
  }

  // Runs a query built by the caller and maps each row with the converter below, in cursor order.
  // An empty result yields an empty list, not null.
  @Override
  public List<UserSnapshot> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Presizes the list to the row count so it never has to grow.
      final List<UserSnapshot> _result = new ArrayList<UserSnapshot>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UserSnapshot _item;
        _item = __entityCursorConverter_comMitefenAndroidSocialUserSnapshot(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // No type converters are listed because every column maps directly to an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps the cursor's current row to a UserSnapshot without moving the cursor. A column the query
  // did not select falls back to a default: 0 for userId, null for strings. Example: a query
  // selecting only userId 5 and Email yields userId 5, that email, and null for the other four
  // fields.
  public final UserSnapshot  __entityCursorConverter_comMitefenAndroidSocialUserSnapshot(
      final Cursor cursor) {
    final int _columnIndexOfUserId = CursorUtil.getColumnIndex(cursor, "userId");
    final int _columnIndexOfUserName = CursorUtil.getColumnIndex(cursor, "UserName");
    final int _columnIndexOfFirstName = CursorUtil.getColumnIndex(cursor, "FirstName");
    final int _columnIndexOfLastName = CursorUtil.getColumnIndex(cursor, "LastName");
    final int _columnIndexOfPhotoUrl = CursorUtil.getColumnIndex(cursor, "PhotoUrl");
    final int _columnIndexOfEmail = CursorUtil.getColumnIndex(cursor, "Email");
    final UserSnapshot _entity;
    final int _tmpUserId;
    // -1 is CursorUtil.getColumnIndex's result when the column is absent.
    if (_columnIndexOfUserId == -1) {
      _tmpUserId = 0;
    } else {
      _tmpUserId = cursor.getInt(_columnIndexOfUserId);
    }
    final String _tmpUserName;
    if (_columnIndexOfUserName == -1) {
      _tmpUserName = null;
    } else {
      // Checking isNull first keeps SQL NULL as Java null rather than reading it as a string.
      if (cursor.isNull(_columnIndexOfUserName)) {
        _tmpUserName = null;
      } else {
        _tmpUserName = cursor.getString(_columnIndexOfUserName);
      }
    }
    final String _tmpFirstName;
    if (_columnIndexOfFirstName == -1) {
      _tmpFirstName = null;
    } else {
      if (cursor.isNull(_columnIndexOfFirstName)) {
        _tmpFirstName = null;
      } else {
        _tmpFirstName = cursor.getString(_columnIndexOfFirstName);
      }
    }
    final String _tmpLastName;
    if (_columnIndexOfLastName == -1) {
      _tmpLastName = null;
    } else {
      if (cursor.isNull(_columnIndexOfLastName)) {
        _tmpLastName = null;
      } else {
        _tmpLastName = cursor.getString(_columnIndexOfLastName);
      }
    }
    final String _tmpPhotoUrl;
    if (_columnIndexOfPhotoUrl == -1) {
      _tmpPhotoUrl = null;
    } else {
      if (cursor.isNull(_columnIndexOfPhotoUrl)) {
        _tmpPhotoUrl = null;
      } else {
        _tmpPhotoUrl = cursor.getString(_columnIndexOfPhotoUrl);
      }
    }
    final String _tmpEmail;
    if (_columnIndexOfEmail == -1) {
      _tmpEmail = null;
    } else {
      if (cursor.isNull(_columnIndexOfEmail)) {
        _tmpEmail = null;
      } else {
        _tmpEmail = cursor.getString(_columnIndexOfEmail);
      }
    }
    _entity = new UserSnapshot(_tmpUserId,_tmpUserName,_tmpFirstName,_tmpLastName,_tmpPhotoUrl,_tmpEmail);
    return _entity;
  }
}
