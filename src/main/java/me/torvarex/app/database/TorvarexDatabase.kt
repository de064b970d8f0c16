/*
 * Room database at schema version 1 for the chat entity, using DbConverters for list columns and
 * exposing its DAO.
 */
package me.torvarex.app.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [AiChatEntity::class],
    version = 1,
    exportSchema = false,
)
@TypeConverters(DbConverters::class)
abstract class TorvarexDatabase : RoomDatabase() {
    abstract fun aiChatDao(): AiChatDao
}
