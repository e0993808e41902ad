/*
 * Stores and reads nutrition rows in the NutritionInformation table through Room. The constructor
 * builds two reusable statements on the same database: an INSERT OR REPLACE adapter that binds
 * each nutrient field to its numbered placeholder, and a DELETE that empties the table.
 * insertNutritionInfo and delete each run their statement inside a transaction of their own.
 * getResults runs a query supplied by the caller and turns every cursor row into a NutritionInfo
 * through the cursor converter, which copies only the columns the query actually returned.
 */
package com.mitefen.android.recipe.model.api;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each public method opens its own transaction on __db and ends it before returning, so a single
 * call commits by itself unless the caller already holds an enclosing transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NutritionInfoNutritionInfoDao_Impl implements NutritionInfo.NutritionInfoDao {
  // Database that every statement and query here runs against; it is set once in the constructor
  // and never replaced.
  public final RoomDatabase __db;

  // Compiles the insert SQL once and binds a NutritionInfo to it on each insert call.
  public final EntityInsertionAdapter<NutritionInfo> __insertionAdapterOfNutritionInfo;

  // Shared DELETE statement; acquire and release must be paired so the compiled statement can be
  // reused across calls.
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public NutritionInfoNutritionInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNutritionInfo = new EntityInsertionAdapter<NutritionInfo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row whose key collides with the new one instead of
        // failing. nullif(?, 0) turns a bound id of 0 into NULL, so an entity with id 0 is written
        // with a NULL id and the table's own rules for a NULL key apply, while an id of 7 is
        // written as 7.
        return "INSERT OR REPLACE INTO `NutritionInformation` (`id`,`SingularYieldUnit`,`TotalCalories`,`TotalFat`,`CaloriesFromFat`,`TotalFatPct`,`SatFat`,`SatFatPct`,`MonoFat`,`PolyFat`,`TransFat`,`Cholesterol`,`CholesterolPct`,`Sodium`,`SodiumPct`,`Potassium`,`PotassiumPct`,`TotalCarbs`,`TotalCarbsPct`,`DietaryFiber`,`DietaryFiberPct`,`Sugar`,`Protein`,`ProteinPct`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NutritionInfo value) {
        // Placeholder indexes are 1-based and must follow the column order in createQuery: 1 is
        // id, 2 is SingularYieldUnit, and so on up to 24 for ProteinPct. Adding or moving a column
        // means shifting every index after it.
        stmt.bindLong(1, value.getId());
        // Each nullable field is checked first so a missing value is stored as SQL NULL rather
        // than passed on to a bind call.
        if (value.singularYieldUnit == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.singularYieldUnit);
        }
        // Unboxing a null Double for bindDouble would throw a NullPointerException, so the same
        // null-or-value pattern repeats for all 22 Double fields, indexes 3 through 24.
        if (value.totalCalories == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.totalCalories);
        }
        if (value.totalFat == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.totalFat);
        }
        if (value.caloriesFromFat == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.caloriesFromFat);
        }
        if (value.totalPercentageFat == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.totalPercentageFat);
        }
        if (value.saturatedFat == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindDouble(7, value.saturatedFat);
        }
        if (value.percentageSaturatedFat == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindDouble(8, value.percentageSaturatedFat);
        }
        if (value.monounsaturatedFat == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindDouble(9, value.monounsaturatedFat);
        }
        if (value.polyunsaturatedFat == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindDouble(10, value.polyunsaturatedFat);
        }
        if (value.transFat == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindDouble(11, value.transFat);
        }
        if (value.cholesterol == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.cholesterol);
        }
        if (value.percentageCholesterol == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.percentageCholesterol);
        }
        if (value.sodium == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindDouble(14, value.sodium);
        }
        if (value.percentageSodium == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.percentageSodium);
        }
        if (value.potassium == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindDouble(16, value.potassium);
        }
        if (value.percentagePotassium == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.percentagePotassium);
        }
        if (value.totalCarbs == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.totalCarbs);
        }
        if (value.percentageTotalCarbs == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.percentageTotalCarbs);
        }
        if (value.dietaryFiber == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindDouble(20, value.dietaryFiber);
        }
        if (value.percentageDietaryFiber == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindDouble(21, value.percentageDietaryFiber);
        }
        if (value.sugar == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindDouble(22, value.sugar);
        }
        if (value.protein == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindDouble(23, value.protein);
        }
        if (value.percentageProtein == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindDouble(24, value.percentageProtein);
        }
      }
    };
    // Statement with no placeholders that clears every row of NutritionInformation; no per-row
    // delete exists here.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NutritionInformation";
        return _query;
      }
    };
  }

  // Inserts or replaces one row. If insert throws, setTransactionSuccessful is skipped and
  // endTransaction rolls the write back.
  @Override
  public void insertNutritionInfo(final NutritionInfo nutritionInfo) {
    // Room guard against mixing this blocking call with an open suspending transaction; it throws
    // instead of running in the wrong context.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNutritionInfo.insert(nutritionInfo);
      // Marks the work for commit; without this call endTransaction would roll the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empties the whole table in one transaction, reusing the shared DELETE statement.
  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled statement when it is free, so repeated deletes avoid
    // compiling the SQL again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, even when the delete throws, so the statement returns to
      // the shared slot; without this the next acquire would compile a fresh copy.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  // Runs any query the caller builds and maps each row to a NutritionInfo; a query that matches
  // nothing gives an empty list, not null.
  @Override
  public List<NutritionInfo> getResults(final SupportSQLiteQuery _internalQuery) {
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {
      // Presized to the row count; for zero rows this is 0 and the loop below never runs.
      final List<NutritionInfo> _result = new ArrayList<NutritionInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_comMitefenAndroidRecipeModelApiNutritionInfo(_cursor));
      }
      return _result;
    } finally {
      // Closed in finally so the cursor is released even if converting a row throws.
      _cursor.close();
    }
  }

  // No type converters are needed here because every column maps directly to an int, a String or a
  // Double.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Builds one entity from the cursor's current row without moving the cursor; getResults calls it
  // once per row. Columns are found by name, so the query may select them in any order or select
  // only some of them.
  public final NutritionInfo __entityCursorConverter_comMitefenAndroidRecipeModelApiNutritionInfo(
      Cursor cursor) {
    // getColumnIndex returns -1 for a column the query did not select. Each block below skips such
    // a column and leaves that field at whatever the no-argument constructor set.
    final int _cursorIndexOfId = cursor.getColumnIndex("id");
    final int _cursorIndexOfSingularYieldUnit = cursor.getColumnIndex("SingularYieldUnit");
    final int _cursorIndexOfTotalCalories = cursor.getColumnIndex("TotalCalories");
    final int _cursorIndexOfTotalFat = cursor.getColumnIndex("TotalFat");
    final int _cursorIndexOfCaloriesFromFat = cursor.getColumnIndex("CaloriesFromFat");
    final int _cursorIndexOfTotalPercentageFat = cursor.getColumnIndex("TotalFatPct");
    final int _cursorIndexOfSaturatedFat = cursor.getColumnIndex("SatFat");
    final int _cursorIndexOfPercentageSaturatedFat = cursor.getColumnIndex("SatFatPct");
    final int _cursorIndexOfMonounsaturatedFat = cursor.getColumnIndex("MonoFat");
    final int _cursorIndexOfPolyunsaturatedFat = cursor.getColumnIndex("PolyFat");
    final int _cursorIndexOfTransFat = cursor.getColumnIndex("TransFat");
    final int _cursorIndexOfCholesterol = cursor.getColumnIndex("Cholesterol");
    final int _cursorIndexOfPercentageCholesterol = cursor.getColumnIndex("CholesterolPct");
    final int _cursorIndexOfSodium = cursor.getColumnIndex("Sodium");
    final int _cursorIndexOfPercentageSodium = cursor.getColumnIndex("SodiumPct");
    final int _cursorIndexOfPotassium = cursor.getColumnIndex("Potassium");
    final int _cursorIndexOfPercentagePotassium = cursor.getColumnIndex("PotassiumPct");
    final int _cursorIndexOfTotalCarbs = cursor.getColumnIndex("TotalCarbs");
    final int _cursorIndexOfPercentageTotalCarbs = cursor.getColumnIndex("TotalCarbsPct");
    final int _cursorIndexOfDietaryFiber = cursor.getColumnIndex("DietaryFiber");
    final int _cursorIndexOfPercentageDietaryFiber = cursor.getColumnIndex("DietaryFiberPct");
    final int _cursorIndexOfSugar = cursor.getColumnIndex("Sugar");
    final int _cursorIndexOfProtein = cursor.getColumnIndex("Protein");
    final int _cursorIndexOfPercentageProtein = cursor.getColumnIndex("ProteinPct");
    final NutritionInfo _entity = new NutritionInfo();
    // id is read with getInt and has no null check, unlike the nullable fields that follow.
    if (_cursorIndexOfId != -1) {
      final int _tmpId;
      _tmpId = cursor.getInt(_cursorIndexOfId);
      _entity.setId(_tmpId);
    }
    if (_cursorIndexOfSingularYieldUnit != -1) {
      final String _tmpSingularYieldUnit;
      if (cursor.isNull(_cursorIndexOfSingularYieldUnit)) {
        _tmpSingularYieldUnit = null;
      } else {
        _tmpSingularYieldUnit = cursor.getString(_cursorIndexOfSingularYieldUnit);
      }
      _entity.singularYieldUnit = _tmpSingularYieldUnit;
    }
    if (_cursorIndexOfTotalCalories != -1) {
      final Double _tmpTotalCalories;
      // Checked before getDouble because getDouble returns a primitive and cannot report SQL NULL;
      // without the check a missing TotalCalories would come back as 0.0 instead of null.
      if (cursor.isNull(_cursorIndexOfTotalCalories)) {
        _tmpTotalCalories = null;
      } else {
        _tmpTotalCalories = cursor.getDouble(_cursorIndexOfTotalCalories);
      }
      _entity.totalCalories = _tmpTotalCalories;
    }
    // The remaining Double fields follow the same rule: an absent column leaves the field unset, a
    // NULL value gives null, and any other value gives its stored number.
    if (_cursorIndexOfTotalFat != -1) {
      final Double _tmpTotalFat;
      if (cursor.isNull(_cursorIndexOfTotalFat)) {
        _tmpTotalFat = null;
      } else {
        _tmpTotalFat = cursor.getDouble(_cursorIndexOfTotalFat);
      }
      _entity.totalFat = _tmpTotalFat;
    }
    if (_cursorIndexOfCaloriesFromFat != -1) {
      final Double _tmpCaloriesFromFat;
      if (cursor.isNull(_cursorIndexOfCaloriesFromFat)) {
        _tmpCaloriesFromFat = null;
      } else {
        _tmpCaloriesFromFat = cursor.getDouble(_cursorIndexOfCaloriesFromFat);
      }
      _entity.caloriesFromFat = _tmpCaloriesFromFat;
    }
    // Column names do not always match field names: TotalFatPct fills totalPercentageFat, SatFat
    // fills saturatedFat, and each later Pct column fills the matching percentage field.
    if (_cursorIndexOfTotalPercentageFat != -1) {
      final Double _tmpTotalPercentageFat;
      if (cursor.isNull(_cursorIndexOfTotalPercentageFat)) {
        _tmpTotalPercentageFat = null;
      } else {
        _tmpTotalPercentageFat = cursor.getDouble(_cursorIndexOfTotalPercentageFat);
      }
      _entity.totalPercentageFat = _tmpTotalPercentageFat;
    }
    if (_cursorIndexOfSaturatedFat != -1) {
      final Double _tmpSaturatedFat;
      if (cursor.isNull(_cursorIndexOfSaturatedFat)) {
        _tmpSaturatedFat = null;
      } else {
        _tmpSaturatedFat = cursor.getDouble(_cursorIndexOfSaturatedFat);
      }
      _entity.saturatedFat = _tmpSaturatedFat;
    }
    if (_cursorIndexOfPercentageSaturatedFat != -1) {
      final Double _tmpPercentageSaturatedFat;
      if (cursor.isNull(_cursorIndexOfPercentageSaturatedFat)) {
        _tmpPercentageSaturatedFat = null;
      } else {
        _tmpPercentageSaturatedFat = cursor.getDouble(_cursorIndexOfPercentageSaturatedFat);
      }
      _entity.percentageSaturatedFat = _tmpPercentageSaturatedFat;
    }
    if (_cursorIndexOfMonounsaturatedFat != -1) {
      final Double _tmpMonounsaturatedFat;
      if (cursor.isNull(_cursorIndexOfMonounsaturatedFat)) {
        _tmpMonounsaturatedFat = null;
      } else {
        _tmpMonounsaturatedFat = cursor.getDouble(_cursorIndexOfMonounsaturatedFat);
      }
      _entity.monounsaturatedFat = _tmpMonounsaturatedFat;
    }
    if (_cursorIndexOfPolyunsaturatedFat != -1) {
      final Double _tmpPolyunsaturatedFat;
      if (cursor.isNull(_cursorIndexOfPolyunsaturatedFat)) {
        _tmpPolyunsaturatedFat = null;
      } else {
        _tmpPolyunsaturatedFat = cursor.getDouble(_cursorIndexOfPolyunsaturatedFat);
      }
      _entity.polyunsaturatedFat = _tmpPolyunsaturatedFat;
    }
    if (_cursorIndexOfTransFat != -1) {
      final Double _tmpTransFat;
      if (cursor.isNull(_cursorIndexOfTransFat)) {
        _tmpTransFat = null;
      } else {
        _tmpTransFat = cursor.getDouble(_cursorIndexOfTransFat);
      }
      _entity.transFat = _tmpTransFat;
    }
    if (_cursorIndexOfCholesterol != -1) {
      final Double _tmpCholesterol;
      if (cursor.isNull(_cursorIndexOfCholesterol)) {
        _tmpCholesterol = null;
      } else {
        _tmpCholesterol = cursor.getDouble(_cursorIndexOfCholesterol);
      }
      _entity.cholesterol = _tmpCholesterol;
    }
    if (_cursorIndexOfPercentageCholesterol != -1) {
      final Double _tmpPercentageCholesterol;
      if (cursor.isNull(_cursorIndexOfPercentageCholesterol)) {
        _tmpPercentageCholesterol = null;
      } else {
        _tmpPercentageCholesterol = cursor.getDouble(_cursorIndexOfPercentageCholesterol);
      }
      _entity.percentageCholesterol = _tmpPercentageCholesterol;
    }
    if (_cursorIndexOfSodium != -1) {
      final Double _tmpSodium;
      if (cursor.isNull(_cursorIndexOfSodium)) {
        _tmpSodium = null;
      } else {
        _tmpSodium = cursor.getDouble(_cursorIndexOfSodium);
      }
      _entity.sodium = _tmpSodium;
    }
    if (_cursorIndexOfPercentageSodium != -1) {
      final Double _tmpPercentageSodium;
      if (cursor.isNull(_cursorIndexOfPercentageSodium)) {
        _tmpPercentageSodium = null;
      } else {
        _tmpPercentageSodium = cursor.getDouble(_cursorIndexOfPercentageSodium);
      }
      _entity.percentageSodium = _tmpPercentageSodium;
    }
    if (_cursorIndexOfPotassium != -1) {
      final Double _tmpPotassium;
      if (cursor.isNull(_cursorIndexOfPotassium)) {
        _tmpPotassium = null;
      } else {
        _tmpPotassium = cursor.getDouble(_cursorIndexOfPotassium);
      }
      _entity.potassium = _tmpPotassium;
    }
    if (_cursorIndexOfPercentagePotassium != -1) {
      final Double _tmpPercentagePotassium;
      if (cursor.isNull(_cursorIndexOfPercentagePotassium)) {
        _tmpPercentagePotassium = null;
      } else {
        _tmpPercentagePotassium = cursor.getDouble(_cursorIndexOfPercentagePotassium);
      }
      _entity.percentagePotassium = _tmpPercentagePotassium;
    }
    if (_cursorIndexOfTotalCarbs != -1) {
      final Double _tmpTotalCarbs;
      if (cursor.isNull(_cursorIndexOfTotalCarbs)) {
        _tmpTotalCarbs = null;
      } else {
        _tmpTotalCarbs = cursor.getDouble(_cursorIndexOfTotalCarbs);
      }
      _entity.totalCarbs = _tmpTotalCarbs;
    }
    if (_cursorIndexOfPercentageTotalCarbs != -1) {
      final Double _tmpPercentageTotalCarbs;
      if (cursor.isNull(_cursorIndexOfPercentageTotalCarbs)) {
        _tmpPercentageTotalCarbs = null;
      } else {
        _tmpPercentageTotalCarbs = cursor.getDouble(_cursorIndexOfPercentageTotalCarbs);
      }
      _entity.percentageTotalCarbs = _tmpPercentageTotalCarbs;
    }
    if (_cursorIndexOfDietaryFiber != -1) {
      final Double _tmpDietaryFiber;
      if (cursor.isNull(_cursorIndexOfDietaryFiber)) {
        _tmpDietaryFiber = null;
      } else {
        _tmpDietaryFiber = cursor.getDouble(_cursorIndexOfDietaryFiber);
      }
      _entity.dietaryFiber = _tmpDietaryFiber;
    }
    if (_cursorIndexOfPercentageDietaryFiber != -1) {
      final Double _tmpPercentageDietaryFiber;
      if (cursor.isNull(_cursorIndexOfPercentageDietaryFiber)) {
        _tmpPercentageDietaryFiber = null;
      } else {
        _tmpPercentageDietaryFiber = cursor.getDouble(_cursorIndexOfPercentageDietaryFiber);
      }
      _entity.percentageDietaryFiber = _tmpPercentageDietaryFiber;
    }
    if (_cursorIndexOfSugar != -1) {
      final Double _tmpSugar;
      if (cursor.isNull(_cursorIndexOfSugar)) {
        _tmpSugar = null;
      } else {
        _tmpSugar = cursor.getDouble(_cursorIndexOfSugar);
      }
      _entity.sugar = _tmpSugar;
    }
    if (_cursorIndexOfProtein != -1) {
      final Double _tmpProtein;
      if (cursor.isNull(_cursorIndexOfProtein)) {
        _tmpProtein = null;
      } else {
        _tmpProtein = cursor.getDouble(_cursorIndexOfProtein);
      }
      _entity.protein = _tmpProtein;
    }
    if (_cursorIndexOfPercentageProtein != -1) {
      final Double _tmpPercentageProtein;
      if (cursor.isNull(_cursorIndexOfPercentageProtein)) {
        _tmpPercentageProtein = null;
      } else {
        _tmpPercentageProtein = cursor.getDouble(_cursorIndexOfPercentageProtein);
      }
      _entity.percentageProtein = _tmpPercentageProtein;
    }
    // Fields whose column was absent keep their constructor values, so callers must not treat an
    // unset field as read from the database.
    return _entity;
  }
}
