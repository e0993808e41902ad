/*
 * Room type converter pairing nullable Joda DateTime values with epoch-millisecond Long columns;
 * null passes through unchanged both ways.
 */
package com.mitefen.android.util.database.converters

import androidx.room.TypeConverter
import org.joda.time.DateTime

class DateTimeConverter {

    @TypeConverter
    fun fromTimestamp(value: Long?): DateTime? {
        return value?.let { DateTime(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: DateTime?): Long? {
        return date?.millis
    }

}
