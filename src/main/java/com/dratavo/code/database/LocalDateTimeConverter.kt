/*
 * Room converters that store LocalDateTime as text; null passes through unchanged both ways.
 */
package com.dratavo.code.database

import androidx.room.TypeConverter
import org.threeten.bp.LocalDateTime

// Stored as ISO-8601 text, e.g. 2021-03-04T05:06:07
class LocalDateTimeConverter {
    @TypeConverter
    fun toLocalDateTime(value: String?): LocalDateTime? = value?.let { LocalDateTime.parse(it) }

    @TypeConverter
    fun fromLocalDateTime(value: LocalDateTime?): String? = value?.toString()
}
