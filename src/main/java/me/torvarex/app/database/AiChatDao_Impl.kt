/*
 * Runs the AiChatDao operations on a RoomDatabase by preparing and binding statements directly.
 * Writes go through two adapters built once in the constructor: one inserts with replace, the
 * other updates by id, and each runs in a writable transaction. Reads prepare a statement on a
 * read-only connection, look up column indices by name, and rebuild AiChatEntity values row by
 * row. One DbConverters instance turns the image list into one text column and back, so writes and
 * reads use a matching pair of its methods. Each prepared read statement is closed in a finally
 * block.
 */
package me.torvarex.app.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_PROJECTION",
    "RemoveRedundantQualifierName",
)
/**
 * The database passed in supplies the connection for every method. The constructor builds both
 * write adapters before any call can use them.
 */
public class AiChatDao_Impl(
    __db: RoomDatabase,
) : AiChatDao {
    private val __db: RoomDatabase

    /**
     * Both adapters and all three reads share this instance. Because getRequiredConverters is
     * empty, it is created here rather than taken from the database.
     */
    private val __dbConverters: DbConverters = DbConverters()

    private val __insertAdapterOfAiChatEntity: EntityInsertAdapter<AiChatEntity>

    private val __updateAdapterOfAiChatEntity: EntityDeleteOrUpdateAdapter<AiChatEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfAiChatEntity = object : EntityInsertAdapter<AiChatEntity>() {
            // nullif(?, 0) binds an id of 0 as NULL, so an entity whose id is 0 never stores a
            // literal 0 key. OR REPLACE deletes any row that clashes on a unique or primary key
            // and puts this one in its place.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `ai_chat_record` (`id`,`messageId`,`messageContent`,`isSend`,`imageList`,`createTime`,`sendBody`,`askMessageId`,`extra`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

            // Parameter positions follow the column list in createQuery. Changing the order of one
            // without the other writes values into the wrong columns.
            protected override fun bind(statement: SQLiteStatement, entity: AiChatEntity) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.messageId)
                statement.bindText(3, entity.messageContent)
                // isSend is stored as an integer, 1 for true and 0 for false. The reads map any
                // nonzero value back to true.
                val _tmp: Int = if (entity.isSend) 1 else 0
                statement.bindLong(4, _tmp.toLong())
                // fromImageUrls flattens the image list into one text value, and the reads reverse
                // it with toImageUrls.
                val _tmpImageList: String = __dbConverters.fromImageUrls(entity.imageList)
                statement.bindText(5, _tmpImageList)
                statement.bindLong(6, entity.createTime)
                statement.bindText(7, entity.sendBody)
                statement.bindText(8, entity.askMessageId)
                // extra is the only nullable field bound here, so it alone has an explicit
                // bindNull branch.
                val _tmpExtra: String? = entity.extra
                if (_tmpExtra == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpExtra)
                }
            }
        }
        // Binds the same nine fields as the insert, then binds id again for the WHERE clause.
        this.__updateAdapterOfAiChatEntity = object : EntityDeleteOrUpdateAdapter<AiChatEntity>() {
            // UPDATE OR ABORT stops this statement with an error on a constraint violation and
            // undoes its changes. The row is matched by id, and id is also set again to the same
            // value.
            protected override fun createQuery(): String = "UPDATE OR ABORT `ai_chat_record` SET `id` = ?,`messageId` = ?,`messageContent` = ?,`isSend` = ?,`imageList` = ?,`createTime` = ?,`sendBody` = ?,`askMessageId` = ?,`extra` = ? WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: AiChatEntity) {
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.messageId)
                statement.bindText(3, entity.messageContent)
                val _tmp: Int = if (entity.isSend) 1 else 0
                statement.bindLong(4, _tmp.toLong())
                val _tmpImageList: String = __dbConverters.fromImageUrls(entity.imageList)
                statement.bindText(5, _tmpImageList)
                statement.bindLong(6, entity.createTime)
                statement.bindText(7, entity.sendBody)
                statement.bindText(8, entity.askMessageId)
                val _tmpExtra: String? = entity.extra
                if (_tmpExtra == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindText(9, _tmpExtra)
                }
                // Parameter 10 feeds WHERE id. An entity whose id matches no row changes nothing.
                statement.bindLong(10, entity.id)
            }
        }
    }

    /**
     * Here isReadOnly is false and inTransaction is true, so the insert runs on a writable
     * connection inside a transaction.
     */
    public override suspend fun insertMessage(entity: AiChatEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfAiChatEntity.insert(_connection, entity)
    }

    /**
     * handle returns the number of affected rows. This method drops that count and returns Unit.
     */
    public override suspend fun updateEntity(entity: AiChatEntity): Unit = performSuspending(__db, false, true) { _connection ->
        __updateAdapterOfAiChatEntity.handle(_connection, entity)
    }

    public override suspend fun getAllRecord(): List<AiChatEntity> {
        val _sql: String = "SELECT * FROM ai_chat_record ORDER BY createTime DESC LIMIT 100"
        // Reads pass isReadOnly true and inTransaction false, so they run on a read-only
        // connection without a transaction.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Each index is looked up once by column name before stepping.
                // getColumnIndexOrThrow throws if the result has no column of that name.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
                val _columnIndexOfMessageContent: Int = getColumnIndexOrThrow(_stmt, "messageContent")
                val _columnIndexOfIsSend: Int = getColumnIndexOrThrow(_stmt, "isSend")
                val _columnIndexOfImageList: Int = getColumnIndexOrThrow(_stmt, "imageList")
                val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
                val _columnIndexOfSendBody: Int = getColumnIndexOrThrow(_stmt, "sendBody")
                val _columnIndexOfAskMessageId: Int = getColumnIndexOrThrow(_stmt, "askMessageId")
                val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
                // Rows arrive newest first by createTime, at most 100. An empty table gives an
                // empty list, not null.
                val _result: MutableList<AiChatEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AiChatEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpMessageId: String
                    _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
                    val _tmpMessageContent: String
                    _tmpMessageContent = _stmt.getText(_columnIndexOfMessageContent)
                    val _tmpIsSend: Boolean
                    val _tmp: Int
                    // The value is read as a Long, narrowed to Int, then tested against zero. For
                    // example, a stored 1 gives true and a stored 0 gives false.
                    _tmp = _stmt.getLong(_columnIndexOfIsSend).toInt()
                    _tmpIsSend = _tmp != 0
                    val _tmpImageList: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfImageList)
                    _tmpImageList = __dbConverters.toImageUrls(_tmp_1)
                    val _tmpCreateTime: Long
                    _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
                    val _tmpSendBody: String
                    _tmpSendBody = _stmt.getText(_columnIndexOfSendBody)
                    val _tmpAskMessageId: String
                    _tmpAskMessageId = _stmt.getText(_columnIndexOfAskMessageId)
                    val _tmpExtra: String?
                    if (_stmt.isNull(_columnIndexOfExtra)) {
                        _tmpExtra = null
                    } else {
                        _tmpExtra = _stmt.getText(_columnIndexOfExtra)
                    }
                    // The arguments are positional, so they must follow AiChatEntity's constructor
                    // order: id, messageId, messageContent, isSend, imageList, createTime,
                    // sendBody, askMessageId, extra.
                    _item = AiChatEntity(_tmpId,_tmpMessageId,_tmpMessageContent,_tmpIsSend,_tmpImageList,_tmpCreateTime,_tmpSendBody,_tmpAskMessageId,_tmpExtra)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally releases the statement even when a column lookup or the
                // converter throws.
                _stmt.close()
            }
        }
    }

    public override suspend fun getRecordByMessageId(messageId: String): AiChatEntity? {
        // IS compares like = but also treats two NULLs as equal. With a non-null messageId bound,
        // it acts as plain equality.
        val _sql: String = "SELECT * FROM ai_chat_record WHERE messageId is ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // The query has one placeholder, so the index stays 1.
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, messageId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
                val _columnIndexOfMessageContent: Int = getColumnIndexOrThrow(_stmt, "messageContent")
                val _columnIndexOfIsSend: Int = getColumnIndexOrThrow(_stmt, "isSend")
                val _columnIndexOfImageList: Int = getColumnIndexOrThrow(_stmt, "imageList")
                val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
                val _columnIndexOfSendBody: Int = getColumnIndexOrThrow(_stmt, "sendBody")
                val _columnIndexOfAskMessageId: Int = getColumnIndexOrThrow(_stmt, "askMessageId")
                val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
                val _result: AiChatEntity?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpMessageId: String
                    _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
                    val _tmpMessageContent: String
                    _tmpMessageContent = _stmt.getText(_columnIndexOfMessageContent)
                    val _tmpIsSend: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsSend).toInt()
                    _tmpIsSend = _tmp != 0
                    val _tmpImageList: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfImageList)
                    _tmpImageList = __dbConverters.toImageUrls(_tmp_1)
                    val _tmpCreateTime: Long
                    _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
                    val _tmpSendBody: String
                    _tmpSendBody = _stmt.getText(_columnIndexOfSendBody)
                    val _tmpAskMessageId: String
                    _tmpAskMessageId = _stmt.getText(_columnIndexOfAskMessageId)
                    val _tmpExtra: String?
                    if (_stmt.isNull(_columnIndexOfExtra)) {
                        _tmpExtra = null
                    } else {
                        _tmpExtra = _stmt.getText(_columnIndexOfExtra)
                    }
                    // Uses the same positional constructor order as getAllRecord.
                    _result = AiChatEntity(_tmpId,_tmpMessageId,_tmpMessageContent,_tmpIsSend,_tmpImageList,_tmpCreateTime,_tmpSendBody,_tmpAskMessageId,_tmpExtra)
                } else {
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun queryLastReceive(): AiChatEntity? {
        // isSend == 0 selects rows that were not sent. Descending createTime with LIMIT 1 keeps
        // the newest: for rows at 100 and 200, the one at 200 is returned.
        val _sql: String = "SELECT * FROM ai_chat_record WHERE isSend == 0 ORDER BY createTime DESC LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
                val _columnIndexOfMessageContent: Int = getColumnIndexOrThrow(_stmt, "messageContent")
                val _columnIndexOfIsSend: Int = getColumnIndexOrThrow(_stmt, "isSend")
                val _columnIndexOfImageList: Int = getColumnIndexOrThrow(_stmt, "imageList")
                val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
                val _columnIndexOfSendBody: Int = getColumnIndexOrThrow(_stmt, "sendBody")
                val _columnIndexOfAskMessageId: Int = getColumnIndexOrThrow(_stmt, "askMessageId")
                val _columnIndexOfExtra: Int = getColumnIndexOrThrow(_stmt, "extra")
                val _result: AiChatEntity?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpMessageId: String
                    _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
                    val _tmpMessageContent: String
                    _tmpMessageContent = _stmt.getText(_columnIndexOfMessageContent)
                    val _tmpIsSend: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsSend).toInt()
                    _tmpIsSend = _tmp != 0
                    val _tmpImageList: List<String>
                    val _tmp_1: String
                    _tmp_1 = _stmt.getText(_columnIndexOfImageList)
                    _tmpImageList = __dbConverters.toImageUrls(_tmp_1)
                    val _tmpCreateTime: Long
                    _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
                    val _tmpSendBody: String
                    _tmpSendBody = _stmt.getText(_columnIndexOfSendBody)
                    val _tmpAskMessageId: String
                    _tmpAskMessageId = _stmt.getText(_columnIndexOfAskMessageId)
                    val _tmpExtra: String?
                    if (_stmt.isNull(_columnIndexOfExtra)) {
                        _tmpExtra = null
                    } else {
                        _tmpExtra = _stmt.getText(_columnIndexOfExtra)
                    }
                    // Uses the same positional constructor order as the other reads.
                    _result = AiChatEntity(_tmpId,_tmpMessageId,_tmpMessageContent,_tmpIsSend,_tmpImageList,_tmpCreateTime,_tmpSendBody,_tmpAskMessageId,_tmpExtra)
                } else {
                    _result = null
                }
                _result
            } finally {
                // Closed on every path, including when mapping the row throws.
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Empty because this class creates its own DbConverters instead of receiving one from the
         * database.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
