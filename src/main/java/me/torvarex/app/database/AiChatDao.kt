/*
 * Declares the Room access for the ai_chat_record table: insert with replace, update, the newest
 * 100 rows, one row by messageId, and the newest row whose isSend is 0.
 */
package me.torvarex.app.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AiChatDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(entity: AiChatEntity)

    @Update
    suspend fun updateEntity(entity: AiChatEntity)

    @Query("SELECT * FROM ai_chat_record ORDER BY createTime DESC LIMIT 100")
    suspend fun getAllRecord(): List<AiChatEntity>

    @Query("SELECT * FROM ai_chat_record WHERE messageId is :messageId")
    suspend fun getRecordByMessageId(messageId: String): AiChatEntity?

    @Query("SELECT * FROM ai_chat_record WHERE isSend == 0 ORDER BY createTime DESC LIMIT 1")
    suspend fun queryLastReceive(): AiChatEntity?
}
