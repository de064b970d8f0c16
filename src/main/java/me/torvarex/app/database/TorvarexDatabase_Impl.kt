/*
 * Implements the chat database on top of Room. Its open delegate creates the ai_chat_record table
 * and Room's master table on a new file and drops the table when Room asks. On every open it
 * checks that the stored table matches the entity's columns exactly. If they differ, it reports
 * both layouts. The DAO is built once on first request and then shared, the invalidation tracker
 * watches the single table, and no auto-migrations are declared.
 */
package me.torvarex.app.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

internal class TorvarexDatabase_Impl : TorvarexDatabase() {
  /**
   * Built on the first aiChatDao() call and reused after that; Kotlin's default lazy is
   * synchronized, so concurrent first calls get the same instance.
   */
  private val _aiChatDao: Lazy<AiChatDao> = lazy {
    AiChatDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 1 must match the @Database version; the first hash string is the same one written
    // into room_master_table when the tables are created.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "6809985e77a6afb2ad0799e5c2921393", "8fb82329b633e5655188f142f7dcbbb3") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Column types follow the entity: the Boolean isSend is stored as INTEGER, the image list
        // as TEXT through DbConverters, and extra is the only column without NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ai_chat_record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `messageId` TEXT NOT NULL, `messageContent` TEXT NOT NULL, `isSend` INTEGER NOT NULL, `imageList` TEXT NOT NULL, `createTime` INTEGER NOT NULL, `sendBody` TEXT NOT NULL, `askMessageId` TEXT NOT NULL, `extra` TEXT)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Storing the schema hash lets a later open detect a file whose schema does not match this
        // code.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6809985e77a6afb2ad0799e5c2921393')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `ai_chat_record`")
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Attaches Room's change tracking to this connection so observers of ai_chat_record are
        // notified of writes.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears full-text-search sync triggers before any migration runs.
        dropFtsSyncTriggers(connection)
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Each expected column gives its name, SQL type, not-null flag, primary-key position (1
        // only for id, 0 otherwise) and no default value.
        val _columnsAiChatRecord: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAiChatRecord.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAiChatRecord.put("messageId", TableInfo.Column("messageId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAiChatRecord.put("messageContent", TableInfo.Column("messageContent", "TEXT", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiChatRecord.put("isSend", TableInfo.Column("isSend", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAiChatRecord.put("imageList", TableInfo.Column("imageList", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAiChatRecord.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAiChatRecord.put("sendBody", TableInfo.Column("sendBody", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAiChatRecord.put("askMessageId", TableInfo.Column("askMessageId", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // extra is the only column declared nullable, matching the String? property.
        _columnsAiChatRecord.put("extra", TableInfo.Column("extra", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAiChatRecord: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAiChatRecord: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAiChatRecord: TableInfo = TableInfo("ai_chat_record", _columnsAiChatRecord,
            _foreignKeysAiChatRecord, _indicesAiChatRecord)
        val _existingAiChatRecord: TableInfo = read(connection, "ai_chat_record")
        // Any difference in columns, foreign keys or indices fails validation, and the message
        // prints the expected and the found layouts side by side.
        if (!_infoAiChatRecord.equals(_existingAiChatRecord)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ai_chat_record(me.torvarex.app.database.AiChatEntity).
              | Expected:
              |""".trimMargin() + _infoAiChatRecord + """
              |
              | Found:
              |""".trimMargin() + _existingAiChatRecord)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      // No extra work is needed after creation or after migration.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // Only ai_chat_record is tracked; there are no shadow or view tables to map.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "ai_chat_record")
  }

  public override fun clearAllTables() {
    // Deletes all rows from ai_chat_record, the only table.
    super.performClear(false, "ai_chat_record")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Lists the converter classes the DAO needs so Room can check that they were provided.
    _typeConvertersMap.put(AiChatDao::class, AiChatDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    // Empty because this schema declares no auto-migration specs.
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    // No auto-migrations exist, so this list is always empty.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the single shared DAO, building it on first use.
   */
  public override fun aiChatDao(): AiChatDao = _aiChatDao.value
}
