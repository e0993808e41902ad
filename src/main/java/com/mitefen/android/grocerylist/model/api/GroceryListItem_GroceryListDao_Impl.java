/*
 * Maps GroceryListItem objects to and from rows of the GroceryListItems SQLite table through the
 * Room library, implementing the GroceryListDao interface. Writes go through one insertion adapter
 * or one of two reusable delete statements. Each write runs inside a database transaction that
 * commits only if the statement finishes. Reads bind their arguments into a pooled query, walk the
 * cursor and rebuild each row field by field, using the two converter instances to turn the Recipe
 * text column and the two timestamp columns back into objects. Every cursor is closed in a finally
 * block, so a failure during a read does not leave it open.
 */
package com.mitefen.android.grocerylist.model.api;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mitefen.android.util.database.converters.DateTimeConverter;
import com.mitefen.android.util.database.converters.RecipeDetailConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GroceryListItem_GroceryListDao_Impl implements GroceryListItem.GroceryListDao {
  // Database that owns the connection; every query, transaction and shared statement here goes
  // through it.
  public final RoomDatabase __db;

  // Writes one GroceryListItem per insert call using INSERT OR REPLACE, so a row that clashes on a
  // primary key or unique constraint is replaced rather than rejected.
  public final EntityInsertionAdapter<GroceryListItem> __insertionAdapterOfGroceryListItem;

  // Reusable compiled statement that empties the whole table; it is acquired and released around
  // each delete() call.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  // Reusable statement deleting by the guid column; its single placeholder is rebound on every
  // deleteItemById call.
  public final SharedSQLiteStatement __preparedStmtOfDeleteItemById;

  // One converter instance shared by the writer and every reader, turning the recipe object to and
  // from the text stored in the Recipe column.
  public final RecipeDetailConverter __recipeDetailConverter = new RecipeDetailConverter();

  // Shared converter between date objects and the Long values stored in CreationDate and
  // LastModified.
  public final DateTimeConverter __dateTimeConverter = new DateTimeConverter();

  // Builds the insertion adapter and both delete statements against the given database; all three
  // are kept for the life of this object and reused on every call.
  public GroceryListItem_GroceryListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // createQuery supplies the SQL text, and bind fills that statement's placeholders from one
    // item per insert.
    this.__insertionAdapterOfGroceryListItem = new EntityInsertionAdapter<GroceryListItem>(__db) {
      @Override
      public String createQuery() {
        // Twelve columns and twelve placeholders; each column's position here is the index bind()
        // must use, so adding or moving a column means updating both in step.
        return "INSERT OR REPLACE INTO `GroceryListItems` (`ItemId`,`guid`,`RecipeId`,`Recipe`,`Name`,`Notes`,`DisplayQuantity`,`Department`,`CreationDate`,`IsChecked`,`LastModified`,`LocalStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroceryListItem value) {
        // Placeholders are 1-based. The id is a primitive and is always bound as a number, so
        // ItemId is never written as NULL from here.
        stmt.bindLong(1, value.id);
        // Each nullable string is bound as SQL NULL when absent, because the Android statement
        // rejects a null string passed to bindString.
        if (value.guid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.guid);
        }
        stmt.bindLong(3, value.recipeId);
        final String _tmp;
        // The recipe object is flattened to text by the converter; a null result is stored as NULL
        // in the Recipe column.
        _tmp = __recipeDetailConverter.fromRecipeDetail(value.recipe);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.notes == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.notes);
        }
        if (value.displayQuantity == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.displayQuantity);
        }
        if (value.department == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.department);
        }
        final Long _tmp_1;
        // The creation date is read through its getter and stored as the converter's Long; a null
        // result leaves CreationDate NULL.
        _tmp_1 = __dateTimeConverter.dateToTimestamp(value.getCreationDate());
        if (_tmp_1 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, _tmp_1);
        }
        final int _tmp_2;
        // SQLite has no boolean type, so true is stored as 1 and false as 0; the readers below
        // treat any nonzero value as true.
        _tmp_2 = value.isChecked ? 1 : 0;
        stmt.bindLong(10, _tmp_2);
        final Long _tmp_3;
        // LastModified is taken from the field directly, unlike the creation date, and converted
        // the same way.
        _tmp_3 = __dateTimeConverter.dateToTimestamp(value.lastModified);
        if (_tmp_3 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp_3);
        }
        if (value.localStatus == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.localStatus);
        }
      }
    };
    // Removes every row, since there is no WHERE clause.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM GroceryListItems";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteItemById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite column names are case-insensitive, so GUID here matches the guid column. Binding
        // NULL to the placeholder matches no row, because a comparison with NULL is never true.
        final String _query = "DELETE FROM GroceryListItems WHERE GUID == ?";
        return _query;
      }
    };
  }

  @Override
  public void insertGroceryListItem(final GroceryListItem groceryListItem) {
    // Room check that fails fast when this blocking call is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // The insert gets its own transaction; if insert throws, setTransactionSuccessful is skipped
    // and endTransaction in the finally block rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroceryListItem.insert(groceryListItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and handed back in finally after it
    // ends, so it is released whether the delete succeeds or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is not used; deleting from an empty table is not an error.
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
    // A null uid is bound as NULL, which matches no row, so the call then deletes nothing.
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
  public boolean groceryItemExists(String name, String notes, String displayQuantity,
      String department) {
    // EXISTS yields a single row holding 1 or 0. Each column is compared with ==, so a row whose
    // column is NULL never matches, and any null argument makes the whole check false.
    final String _sql = "SELECT EXISTS(SELECT * FROM GroceryListItems WHERE Name == ? AND Notes == ? AND DisplayQuantity == ? AND Department == ?)";
    // Pooled query sized for four arguments; it is returned to the pool by release() in the
    // finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (notes == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notes);
    }
    _argIndex = 3;
    if (displayQuantity == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, displayQuantity);
    }
    _argIndex = 4;
    if (department == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, department);
    }
    __db.assertNotSuspendingTransaction();
    // Runs the bound query and returns a cursor that the finally block closes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // An empty cursor is read as false; otherwise column 0 holds the EXISTS value, so 1 gives
      // true and 0 gives false.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroceryListItem> getGroceryListItemsByRecipeId(final int recipeId) {
    final String _sql = "SELECT * FROM GroceryListItems WHERE RecipeId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened and bound as a long, compared numerically with RecipeId.
    _statement.bindLong(_argIndex, recipeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; getColumnIndexOrThrow fails at once
      // if the result lacks a column this mapping expects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemId");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfRecipe = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipe");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayQuantity");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreationDate");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "LastModified");
      final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalStatus");
      // The list is pre-sized to the cursor's row count.
      final List<GroceryListItem> _result = new ArrayList<GroceryListItem>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and an empty
      // result skips the loop entirely.
      while(_cursor.moveToNext()) {
        final GroceryListItem _item;
        _item = new GroceryListItem();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        // RecipeId is read as an int to match the recipeId field, while ItemId above is read as a
        // long.
        _item.recipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRecipe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRecipe);
        }
        // The converter receives null for a NULL Recipe column and decides what the item's recipe
        // becomes.
        _item.recipe = __recipeDetailConverter.toRecipeDetail(_tmp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _item.notes = null;
        } else {
          _item.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _item.displayQuantity = null;
        } else {
          _item.displayQuantity = _cursor.getString(_cursorIndexOfDisplayQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _item.department = null;
        } else {
          _item.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        // CreationDate goes through the setter, while the other columns are assigned to fields
        // directly.
        _item.setCreationDate(__dateTimeConverter.fromTimestamp(_tmp_1));
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecked);
        // A stored 1 becomes true and 0 becomes false; any other nonzero value also reads as true.
        _item.isChecked = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _item.lastModified = __dateTimeConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfLocalStatus)) {
          _item.localStatus = null;
        } else {
          _item.localStatus = _cursor.getString(_cursorIndexOfLocalStatus);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both happen even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroceryListItem> getCheckedGroceryListItems() {
    // Matches only rows whose IsChecked is exactly 1, the value bind() writes for a checked item.
    final String _sql = "SELECT * FROM GroceryListItems WHERE IsChecked == 1";
    // No bind arguments, since the filter is fixed in the SQL text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemId");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfRecipe = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipe");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayQuantity");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreationDate");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "LastModified");
      final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalStatus");
      final List<GroceryListItem> _result = new ArrayList<GroceryListItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroceryListItem _item;
        _item = new GroceryListItem();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        _item.recipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRecipe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRecipe);
        }
        // Row mapping here matches getGroceryListItemsByRecipeId; a change to the columns has to
        // be made in every reader, including the entity converter at the end of the class.
        _item.recipe = __recipeDetailConverter.toRecipeDetail(_tmp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _item.notes = null;
        } else {
          _item.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _item.displayQuantity = null;
        } else {
          _item.displayQuantity = _cursor.getString(_cursorIndexOfDisplayQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _item.department = null;
        } else {
          _item.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(__dateTimeConverter.fromTimestamp(_tmp_1));
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecked);
        _item.isChecked = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _item.lastModified = __dateTimeConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfLocalStatus)) {
          _item.localStatus = null;
        } else {
          _item.localStatus = _cursor.getString(_cursorIndexOfLocalStatus);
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
  public GroceryListItem getGroceryListItemById(final String uid) {
    // Selects by guid; if several rows share a guid, only the first row the cursor returns is
    // used.
    final String _sql = "SELECT * FROM GroceryListItems WHERE GUID == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemId");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfRecipe = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipe");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayQuantity");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreationDate");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "LastModified");
      final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalStatus");
      final GroceryListItem _result;
      // moveToFirst is false on an empty result, and the method then returns null rather than an
      // empty item.
      if(_cursor.moveToFirst()) {
        _result = new GroceryListItem();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _result.guid = null;
        } else {
          _result.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        _result.recipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRecipe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRecipe);
        }
        _result.recipe = __recipeDetailConverter.toRecipeDetail(_tmp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _result.notes = null;
        } else {
          _result.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _result.displayQuantity = null;
        } else {
          _result.displayQuantity = _cursor.getString(_cursorIndexOfDisplayQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _result.department = null;
        } else {
          _result.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _result.setCreationDate(__dateTimeConverter.fromTimestamp(_tmp_1));
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecked);
        _result.isChecked = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _result.lastModified = __dateTimeConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfLocalStatus)) {
          _result.localStatus = null;
        } else {
          _result.localStatus = _cursor.getString(_cursorIndexOfLocalStatus);
        }
      } else {
        // No matching row, or a null uid, yields null, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroceryListItem> getGroceryListItems() {
    // Reads the whole table with no filter or ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM GroceryListItems";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemId");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfRecipe = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipe");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayQuantity");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreationDate");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "LastModified");
      final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalStatus");
      final List<GroceryListItem> _result = new ArrayList<GroceryListItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroceryListItem _item;
        _item = new GroceryListItem();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        _item.recipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRecipe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRecipe);
        }
        _item.recipe = __recipeDetailConverter.toRecipeDetail(_tmp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _item.notes = null;
        } else {
          _item.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _item.displayQuantity = null;
        } else {
          _item.displayQuantity = _cursor.getString(_cursorIndexOfDisplayQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _item.department = null;
        } else {
          _item.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(__dateTimeConverter.fromTimestamp(_tmp_1));
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecked);
        _item.isChecked = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _item.lastModified = __dateTimeConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfLocalStatus)) {
          _item.localStatus = null;
        } else {
          _item.localStatus = _cursor.getString(_cursorIndexOfLocalStatus);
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
  public List<GroceryListItem> getNonDeletedGroceryListItems(final String deleted) {
    // Keeps rows whose LocalStatus differs from the given value. Rows with a NULL LocalStatus are
    // dropped too, since NULL != x is never true, and a null argument returns an empty list.
    final String _sql = "SELECT * FROM GroceryListItems WHERE LocalStatus != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deleted == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deleted);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemId");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfRecipe = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipe");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayQuantity");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreationDate");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "LastModified");
      final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalStatus");
      final List<GroceryListItem> _result = new ArrayList<GroceryListItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroceryListItem _item;
        _item = new GroceryListItem();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        _item.recipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRecipe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRecipe);
        }
        _item.recipe = __recipeDetailConverter.toRecipeDetail(_tmp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _item.notes = null;
        } else {
          _item.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _item.displayQuantity = null;
        } else {
          _item.displayQuantity = _cursor.getString(_cursorIndexOfDisplayQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _item.department = null;
        } else {
          _item.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(__dateTimeConverter.fromTimestamp(_tmp_1));
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecked);
        _item.isChecked = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastModified);
        }
        // LastModified is rebuilt from its Long, or from null when the column is NULL.
        _item.lastModified = __dateTimeConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfLocalStatus)) {
          _item.localStatus = null;
        } else {
          _item.localStatus = _cursor.getString(_cursorIndexOfLocalStatus);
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
  public List<GroceryListItem> getModifiedGroceryListItems(final String unmodified) {
    // Returns rows whose LocalStatus differs from the given string; NULL statuses and a null
    // argument give the same empty-match behaviour as the filter above.
    final String _sql = "SELECT * FROM GroceryListItems WHERE LocalStatus != ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (unmodified == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, unmodified);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ItemId");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfRecipeId = CursorUtil.getColumnIndexOrThrow(_cursor, "RecipeId");
      final int _cursorIndexOfRecipe = CursorUtil.getColumnIndexOrThrow(_cursor, "Recipe");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfNotes = CursorUtil.getColumnIndexOrThrow(_cursor, "Notes");
      final int _cursorIndexOfDisplayQuantity = CursorUtil.getColumnIndexOrThrow(_cursor, "DisplayQuantity");
      final int _cursorIndexOfDepartment = CursorUtil.getColumnIndexOrThrow(_cursor, "Department");
      final int _cursorIndexOfCreationDate = CursorUtil.getColumnIndexOrThrow(_cursor, "CreationDate");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "IsChecked");
      final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "LastModified");
      final int _cursorIndexOfLocalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "LocalStatus");
      final List<GroceryListItem> _result = new ArrayList<GroceryListItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroceryListItem _item;
        _item = new GroceryListItem();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        _item.recipeId = _cursor.getInt(_cursorIndexOfRecipeId);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfRecipe)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfRecipe);
        }
        _item.recipe = __recipeDetailConverter.toRecipeDetail(_tmp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfNotes)) {
          _item.notes = null;
        } else {
          _item.notes = _cursor.getString(_cursorIndexOfNotes);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayQuantity)) {
          _item.displayQuantity = null;
        } else {
          _item.displayQuantity = _cursor.getString(_cursorIndexOfDisplayQuantity);
        }
        if (_cursor.isNull(_cursorIndexOfDepartment)) {
          _item.department = null;
        } else {
          _item.department = _cursor.getString(_cursorIndexOfDepartment);
        }
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCreationDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfCreationDate);
        }
        _item.setCreationDate(__dateTimeConverter.fromTimestamp(_tmp_1));
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsChecked);
        _item.isChecked = _tmp_2 != 0;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastModified)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastModified);
        }
        _item.lastModified = __dateTimeConverter.fromTimestamp(_tmp_3);
        if (_cursor.isNull(_cursorIndexOfLocalStatus)) {
          _item.localStatus = null;
        } else {
          _item.localStatus = _cursor.getString(_cursorIndexOfLocalStatus);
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
  public List<GroceryListItem> getResults(final SupportSQLiteQuery query) {
    // Runs a query built by the caller. The query object belongs to the caller, so only the cursor
    // is closed here and nothing is released to a pool.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Each row goes through the entity converter below, which tolerates missing columns, since a
      // caller's query may select only some of them.
      final List<GroceryListItem> _result = new ArrayList<GroceryListItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GroceryListItem _item;
        _item = __entityCursorConverter_comMitefenAndroidGrocerylistModelApiGroceryListItem(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Reports no converter types for the database to supply; both converters used here are created
  // by this class in its field initializers.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one item from the cursor's current row without moving the cursor. A column absent from
  // the result has index -1 and is skipped, leaving that field at its GroceryListItem default; for
  // example, a query selecting only Name and IsChecked fills just those two fields.
  public final GroceryListItem __entityCursorConverter_comMitefenAndroidGrocerylistModelApiGroceryListItem(
      Cursor cursor) {
    // getColumnIndex returns -1 for a missing column instead of throwing, which is what lets
    // partial projections map without error.
    final int columnIndexOfId = CursorUtil.getColumnIndex(cursor, "ItemId");
    final int columnIndexOfGuid = CursorUtil.getColumnIndex(cursor, "guid");
    final int columnIndexOfRecipeId = CursorUtil.getColumnIndex(cursor, "RecipeId");
    final int columnIndexOfRecipe = CursorUtil.getColumnIndex(cursor, "Recipe");
    final int columnIndexOfName = CursorUtil.getColumnIndex(cursor, "Name");
    final int columnIndexOfNotes = CursorUtil.getColumnIndex(cursor, "Notes");
    final int columnIndexOfDisplayQuantity = CursorUtil.getColumnIndex(cursor, "DisplayQuantity");
    final int columnIndexOfDepartment = CursorUtil.getColumnIndex(cursor, "Department");
    final int columnIndexOfCreationDate = CursorUtil.getColumnIndex(cursor, "CreationDate");
    final int columnIndexOfIsChecked = CursorUtil.getColumnIndex(cursor, "IsChecked");
    final int columnIndexOfLastModified = CursorUtil.getColumnIndex(cursor, "LastModified");
    final int columnIndexOfLocalStatus = CursorUtil.getColumnIndex(cursor, "LocalStatus");
    final GroceryListItem item = new GroceryListItem();
    if (columnIndexOfId != -1) {
      item.id = cursor.getLong(columnIndexOfId);
    }
    if (columnIndexOfGuid != -1) {
      if (cursor.isNull(columnIndexOfGuid)) {
        item.guid = null;
      } else {
        item.guid = cursor.getString(columnIndexOfGuid);
      }
    }
    if (columnIndexOfRecipeId != -1) {
      item.recipeId = cursor.getInt(columnIndexOfRecipeId);
    }
    // Recipe conversion runs only when the column is present; when it is present but NULL, the
    // converter still receives null.
    if (columnIndexOfRecipe != -1) {
      final String _tmp;
      if (cursor.isNull(columnIndexOfRecipe)) {
        _tmp = null;
      } else {
        _tmp = cursor.getString(columnIndexOfRecipe);
      }
      item.recipe = __recipeDetailConverter.toRecipeDetail(_tmp);
    }
    if (columnIndexOfName != -1) {
      if (cursor.isNull(columnIndexOfName)) {
        item.name = null;
      } else {
        item.name = cursor.getString(columnIndexOfName);
      }
    }
    if (columnIndexOfNotes != -1) {
      if (cursor.isNull(columnIndexOfNotes)) {
        item.notes = null;
      } else {
        item.notes = cursor.getString(columnIndexOfNotes);
      }
    }
    if (columnIndexOfDisplayQuantity != -1) {
      if (cursor.isNull(columnIndexOfDisplayQuantity)) {
        item.displayQuantity = null;
      } else {
        item.displayQuantity = cursor.getString(columnIndexOfDisplayQuantity);
      }
    }
    if (columnIndexOfDepartment != -1) {
      if (cursor.isNull(columnIndexOfDepartment)) {
        item.department = null;
      } else {
        item.department = cursor.getString(columnIndexOfDepartment);
      }
    }
    // When CreationDate is absent, the setter is not called at all, so whatever value the
    // constructor left stays.
    if (columnIndexOfCreationDate != -1) {
      final Long _tmp_1;
      if (cursor.isNull(columnIndexOfCreationDate)) {
        _tmp_1 = null;
      } else {
        _tmp_1 = cursor.getLong(columnIndexOfCreationDate);
      }
      item.setCreationDate(__dateTimeConverter.fromTimestamp(_tmp_1));
    }
    // IsChecked is read with no NULL check, unlike the nullable columns; any nonzero value sets
    // true.
    if (columnIndexOfIsChecked != -1) {
      final int _tmp_2;
      _tmp_2 = cursor.getInt(columnIndexOfIsChecked);
      item.isChecked = _tmp_2 != 0;
    }
    if (columnIndexOfLastModified != -1) {
      final Long _tmp_3;
      if (cursor.isNull(columnIndexOfLastModified)) {
        _tmp_3 = null;
      } else {
        _tmp_3 = cursor.getLong(columnIndexOfLastModified);
      }
      item.lastModified = __dateTimeConverter.fromTimestamp(_tmp_3);
    }
    if (columnIndexOfLocalStatus != -1) {
      if (cursor.isNull(columnIndexOfLocalStatus)) {
        item.localStatus = null;
      } else {
        item.localStatus = cursor.getString(columnIndexOfLocalStatus);
      }
    }
    // The cursor's position and open state are left for the caller to manage.
    return item;
  }
}
