/*
 * Stores nutrition records in the NutritionInformation table through Room and reads them back as
 * NutritionInfo objects. The constructor builds one insert adapter and one shared delete statement
 * on the given database, and both stay bound to it for the object's lifetime. insertNutritionInfo
 * and delete each run their statement inside a transaction that commits only on success, while
 * getResults runs a caller-built query and maps each row through the cursor converter. The column
 * list in the INSERT string, the bind indices 1 to 24 and the names the converter looks up must
 * all change together.
 */
package com.mitefen.android.recipe.model.api;

import android.database.Cursor;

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

public final class NutritionInfo_NutritionInfoDao_Impl implements NutritionInfo.NutritionInfoDao {
  /**
   * Shared by all three operations; the adapter and the delete statement are created against this
   * same database in the constructor.
   */
  public final RoomDatabase __db;

  /**
   * Holds the compiled INSERT OR REPLACE statement, so inserting a row whose key already exists
   * overwrites that row rather than failing.
   */
  public final EntityInsertionAdapter<NutritionInfo> __insertionAdapterOfNutritionInfo;

  /**
   * Acquired and released on every delete call so the compiled DELETE is reused instead of being
   * prepared again each time.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public NutritionInfo_NutritionInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNutritionInfo = new EntityInsertionAdapter<NutritionInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of 0 for the id, so an object that still has the
        // default id 0 is not saved under key 0; a nonzero id goes through unchanged and, with OR
        // REPLACE, replaces the row holding that id.
        return "INSERT OR REPLACE INTO `NutritionInformation` (`id`,`SingularYieldUnit`,`TotalCalories`,`TotalFat`,`CaloriesFromFat`,`TotalFatPct`,`SatFat`,`SatFatPct`,`MonoFat`,`PolyFat`,`TransFat`,`Cholesterol`,`CholesterolPct`,`Sodium`,`SodiumPct`,`Potassium`,`PotassiumPct`,`TotalCarbs`,`TotalCarbsPct`,`DietaryFiber`,`DietaryFiberPct`,`Sugar`,`Protein`,`ProteinPct`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final NutritionInfo value) {
        // The id is always bound, with no null check; the nullif in the SQL is what turns 0 into
        // NULL.
        stmt.bindLong(1, value.getId());
        // Every nullable field is checked first because bindString and bindDouble take no null,
        // and a null boxed number passed to bindDouble would throw NullPointerException on
        // unboxing.
        if (value.singularYieldUnit == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.singularYieldUnit);
        }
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
        // Indices follow the column list in order: TotalFatPct is the sixth column, so
        // totalPercentageFat is bound at 6. Inserting a column in the SQL shifts every later
        // index.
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
    // Has no WHERE clause, so every nutrition row in the table is removed.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM NutritionInformation";
        return _query;
      }
    };
  }

  @Override
  public void insertNutritionInfo(final NutritionInfo nutritionInfo) {
    // Room's guard is checked before any blocking work, the same way in all three operations.
    __db.assertNotSuspendingTransaction();
    // Running the single insert inside a transaction lets endTransaction commit or roll back in
    // one place.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNutritionInfo.insert(nutritionInfo);
      // Marks success only after insert returns; if insert throws, this line is skipped and
      // endTransaction in the finally rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens and given back in the finally after
    // endTransaction, so it returns to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by this call but discarded; an empty table is not
      // an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<NutritionInfo> getResults(final SupportSQLiteQuery query) {
    __db.assertNotSuspendingTransaction();
    // The caller owns the SQL, so the columns it selects decide which fields the converter can
    // fill.
    final Cursor _cursor = DBUtil.query(__db, query, false, null);
    try {
      // Sized to the row count up front; a query with no rows returns an empty list, never null.
      final List<NutritionInfo> _result = new ArrayList<NutritionInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NutritionInfo _item;
        _item = __entityCursorConverter_comMitefenAndroidRecipeModelApiNutritionInfo(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in the finally so the cursor is released even if converting a row throws.
      _cursor.close();
    }
  }

  /**
   * Returns an empty list because every column maps straight to an int, String or double with no
   * type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Builds one NutritionInfo from the cursor's current row, looking each column up by name on
   * every call. A column missing from the projection gives index -1 and the field keeps the value
   * the no-arg constructor gave it; for example SELECT id, Sugar fills only id and sugar.
   */
  public final NutritionInfo __entityCursorConverter_comMitefenAndroidRecipeModelApiNutritionInfo(
      final Cursor cursor) {
    final NutritionInfo entity;
    final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
    final int _cursorIndexOfSingularYieldUnit = CursorUtil.getColumnIndex(cursor, "SingularYieldUnit");
    final int _cursorIndexOfTotalCalories = CursorUtil.getColumnIndex(cursor, "TotalCalories");
    final int _cursorIndexOfTotalFat = CursorUtil.getColumnIndex(cursor, "TotalFat");
    final int _cursorIndexOfCaloriesFromFat = CursorUtil.getColumnIndex(cursor, "CaloriesFromFat");
    final int _cursorIndexOfTotalPercentageFat = CursorUtil.getColumnIndex(cursor, "TotalFatPct");
    final int _cursorIndexOfSaturatedFat = CursorUtil.getColumnIndex(cursor, "SatFat");
    final int _cursorIndexOfPercentageSaturatedFat = CursorUtil.getColumnIndex(cursor, "SatFatPct");
    final int _cursorIndexOfMonounsaturatedFat = CursorUtil.getColumnIndex(cursor, "MonoFat");
    final int _cursorIndexOfPolyunsaturatedFat = CursorUtil.getColumnIndex(cursor, "PolyFat");
    final int _cursorIndexOfTransFat = CursorUtil.getColumnIndex(cursor, "TransFat");
    final int _cursorIndexOfCholesterol = CursorUtil.getColumnIndex(cursor, "Cholesterol");
    final int _cursorIndexOfPercentageCholesterol = CursorUtil.getColumnIndex(cursor, "CholesterolPct");
    final int _cursorIndexOfSodium = CursorUtil.getColumnIndex(cursor, "Sodium");
    final int _cursorIndexOfPercentageSodium = CursorUtil.getColumnIndex(cursor, "SodiumPct");
    final int _cursorIndexOfPotassium = CursorUtil.getColumnIndex(cursor, "Potassium");
    final int _cursorIndexOfPercentagePotassium = CursorUtil.getColumnIndex(cursor, "PotassiumPct");
    final int _cursorIndexOfTotalCarbs = CursorUtil.getColumnIndex(cursor, "TotalCarbs");
    final int _cursorIndexOfPercentageTotalCarbs = CursorUtil.getColumnIndex(cursor, "TotalCarbsPct");
    final int _cursorIndexOfDietaryFiber = CursorUtil.getColumnIndex(cursor, "DietaryFiber");
    final int _cursorIndexOfPercentageDietaryFiber = CursorUtil.getColumnIndex(cursor, "DietaryFiberPct");
    final int _cursorIndexOfSugar = CursorUtil.getColumnIndex(cursor, "Sugar");
    final int _cursorIndexOfProtein = CursorUtil.getColumnIndex(cursor, "Protein");
    final int _cursorIndexOfPercentageProtein = CursorUtil.getColumnIndex(cursor, "ProteinPct");
    entity = new NutritionInfo();
    // -1 means the query did not select this column, so the field is left untouched rather than
    // read.
    if (_cursorIndexOfId != -1) {
      // Read with getInt although bind writes the id with bindLong.
      entity.setId(cursor.getInt(_cursorIndexOfId));
    }
    if (_cursorIndexOfSingularYieldUnit != -1) {
      // isNull is checked before reading so a SQL NULL comes back as null, matching the bindNull
      // branch in bind, instead of being read as a number.
      if (cursor.isNull(_cursorIndexOfSingularYieldUnit)) {
        entity.singularYieldUnit = null;
      } else {
        entity.singularYieldUnit = cursor.getString(_cursorIndexOfSingularYieldUnit);
      }
    }
    if (_cursorIndexOfTotalCalories != -1) {
      if (cursor.isNull(_cursorIndexOfTotalCalories)) {
        entity.totalCalories = null;
      } else {
        entity.totalCalories = cursor.getDouble(_cursorIndexOfTotalCalories);
      }
    }
    if (_cursorIndexOfTotalFat != -1) {
      if (cursor.isNull(_cursorIndexOfTotalFat)) {
        entity.totalFat = null;
      } else {
        entity.totalFat = cursor.getDouble(_cursorIndexOfTotalFat);
      }
    }
    if (_cursorIndexOfCaloriesFromFat != -1) {
      if (cursor.isNull(_cursorIndexOfCaloriesFromFat)) {
        entity.caloriesFromFat = null;
      } else {
        entity.caloriesFromFat = cursor.getDouble(_cursorIndexOfCaloriesFromFat);
      }
    }
    if (_cursorIndexOfTotalPercentageFat != -1) {
      if (cursor.isNull(_cursorIndexOfTotalPercentageFat)) {
        entity.totalPercentageFat = null;
      } else {
        entity.totalPercentageFat = cursor.getDouble(_cursorIndexOfTotalPercentageFat);
      }
    }
    if (_cursorIndexOfSaturatedFat != -1) {
      if (cursor.isNull(_cursorIndexOfSaturatedFat)) {
        entity.saturatedFat = null;
      } else {
        entity.saturatedFat = cursor.getDouble(_cursorIndexOfSaturatedFat);
      }
    }
    if (_cursorIndexOfPercentageSaturatedFat != -1) {
      if (cursor.isNull(_cursorIndexOfPercentageSaturatedFat)) {
        entity.percentageSaturatedFat = null;
      } else {
        entity.percentageSaturatedFat = cursor.getDouble(_cursorIndexOfPercentageSaturatedFat);
      }
    }
    if (_cursorIndexOfMonounsaturatedFat != -1) {
      if (cursor.isNull(_cursorIndexOfMonounsaturatedFat)) {
        entity.monounsaturatedFat = null;
      } else {
        entity.monounsaturatedFat = cursor.getDouble(_cursorIndexOfMonounsaturatedFat);
      }
    }
    if (_cursorIndexOfPolyunsaturatedFat != -1) {
      if (cursor.isNull(_cursorIndexOfPolyunsaturatedFat)) {
        entity.polyunsaturatedFat = null;
      } else {
        entity.polyunsaturatedFat = cursor.getDouble(_cursorIndexOfPolyunsaturatedFat);
      }
    }
    if (_cursorIndexOfTransFat != -1) {
      if (cursor.isNull(_cursorIndexOfTransFat)) {
        entity.transFat = null;
      } else {
        entity.transFat = cursor.getDouble(_cursorIndexOfTransFat);
      }
    }
    if (_cursorIndexOfCholesterol != -1) {
      if (cursor.isNull(_cursorIndexOfCholesterol)) {
        entity.cholesterol = null;
      } else {
        entity.cholesterol = cursor.getDouble(_cursorIndexOfCholesterol);
      }
    }
    if (_cursorIndexOfPercentageCholesterol != -1) {
      if (cursor.isNull(_cursorIndexOfPercentageCholesterol)) {
        entity.percentageCholesterol = null;
      } else {
        entity.percentageCholesterol = cursor.getDouble(_cursorIndexOfPercentageCholesterol);
      }
    }
    if (_cursorIndexOfSodium != -1) {
      if (cursor.isNull(_cursorIndexOfSodium)) {
        entity.sodium = null;
      } else {
        entity.sodium = cursor.getDouble(_cursorIndexOfSodium);
      }
    }
    if (_cursorIndexOfPercentageSodium != -1) {
      if (cursor.isNull(_cursorIndexOfPercentageSodium)) {
        entity.percentageSodium = null;
      } else {
        entity.percentageSodium = cursor.getDouble(_cursorIndexOfPercentageSodium);
      }
    }
    if (_cursorIndexOfPotassium != -1) {
      if (cursor.isNull(_cursorIndexOfPotassium)) {
        entity.potassium = null;
      } else {
        entity.potassium = cursor.getDouble(_cursorIndexOfPotassium);
      }
    }
    if (_cursorIndexOfPercentagePotassium != -1) {
      if (cursor.isNull(_cursorIndexOfPercentagePotassium)) {
        entity.percentagePotassium = null;
      } else {
        entity.percentagePotassium = cursor.getDouble(_cursorIndexOfPercentagePotassium);
      }
    }
    if (_cursorIndexOfTotalCarbs != -1) {
      if (cursor.isNull(_cursorIndexOfTotalCarbs)) {
        entity.totalCarbs = null;
      } else {
        entity.totalCarbs = cursor.getDouble(_cursorIndexOfTotalCarbs);
      }
    }
    if (_cursorIndexOfPercentageTotalCarbs != -1) {
      if (cursor.isNull(_cursorIndexOfPercentageTotalCarbs)) {
        entity.percentageTotalCarbs = null;
      } else {
        entity.percentageTotalCarbs = cursor.getDouble(_cursorIndexOfPercentageTotalCarbs);
      }
    }
    if (_cursorIndexOfDietaryFiber != -1) {
      if (cursor.isNull(_cursorIndexOfDietaryFiber)) {
        entity.dietaryFiber = null;
      } else {
        entity.dietaryFiber = cursor.getDouble(_cursorIndexOfDietaryFiber);
      }
    }
    if (_cursorIndexOfPercentageDietaryFiber != -1) {
      if (cursor.isNull(_cursorIndexOfPercentageDietaryFiber)) {
        entity.percentageDietaryFiber = null;
      } else {
        entity.percentageDietaryFiber = cursor.getDouble(_cursorIndexOfPercentageDietaryFiber);
      }
    }
    if (_cursorIndexOfSugar != -1) {
      if (cursor.isNull(_cursorIndexOfSugar)) {
        entity.sugar = null;
      } else {
        entity.sugar = cursor.getDouble(_cursorIndexOfSugar);
      }
    }
    if (_cursorIndexOfProtein != -1) {
      if (cursor.isNull(_cursorIndexOfProtein)) {
        entity.protein = null;
      } else {
        entity.protein = cursor.getDouble(_cursorIndexOfProtein);
      }
    }
    if (_cursorIndexOfPercentageProtein != -1) {
      if (cursor.isNull(_cursorIndexOfPercentageProtein)) {
        entity.percentageProtein = null;
      } else {
        entity.percentageProtein = cursor.getDouble(_cursorIndexOfPercentageProtein);
      }
    }
    // Fields whose columns were not selected keep the no-arg constructor's values.
    return entity;
  }
}
