/*
 * Declares the Room queries for the UserSnapshot table: look up one row by id, clear every row,
 * and insert a row that replaces any row with the same userId.
 */
package com.mitefen.android.social

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.mitefen.android.myrecipes.model.database.DatabaseQuery

@Dao
interface UserSnapshotDao : DatabaseQuery.DatabaseDao<UserSnapshot> {
    /**
     * Returns null when no row has this id.
     */
    @Query("Select * from UserSnapshot where userId is :id")
    fun getUserSnapshotById(id: Int): UserSnapshot?

    @Query("Delete From UserSnapshot")
    fun delete()

    /**
     * Replaces the existing row on a userId clash and returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserSnapshot(snapshot: UserSnapshot) : Long
}
