/*
 * Room type converters that store a string list as one comma-joined text column and read it back.
 */
package me.torvarex.app.database

import androidx.room.TypeConverter

class DbConverters {

    @TypeConverter
    fun fromImageUrls(urls: List<String>): String {
        return if (urls.isEmpty()) "" else urls.joinToString(",")
    }

    @TypeConverter
    fun toImageUrls(value: String): List<String> {
        if (value.isEmpty()) return emptyList()
        // Entries are trimmed and blanks dropped, so "a, ,b" reads back as [a, b].
        return value.split(",").map { it.trim() }.filter { it.isNotEmpty() }
    }
}
