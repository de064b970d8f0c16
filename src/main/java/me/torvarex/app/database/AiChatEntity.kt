package me.torvarex.app.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.blankj.utilcode.util.GsonUtils
import me.torvarex.app.ui.chat.AiChatMessageType
import me.torvarex.app.ui.chat.AiChatMessageUiModel
import me.torvarex.app.ui.chat.components.ChatOperationBean
import java.util.UUID

/**
 * Room 数据库实体，表名：ai_chat_record
 * 用于持久化 AI 聊天消息记录
 *
 * @property id 主键 ID（自增）
 * @property messageId 唯一消息 ID，默认为 UUID
 * @property messageContent 消息文本内容
 * @property isSend 是否发送，true：用户消息，false：AI 回复消息
 * @property imageList 图片 URL / 路径列表
 * @property createTime 创建时间（毫秒）
 * @property sendBody 发送内容 body
 * @property askMessageId 关联的提问消息 ID
 * @property extra 附加数据（JSON 字符串）
 */
@Entity(tableName = "ai_chat_record")
data class AiChatEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val messageId: String = UUID.randomUUID().toString(),
    val messageContent: String = "",
    val isSend: Boolean = false,
    val imageList: List<String> = emptyList(),
    val createTime: Long = System.currentTimeMillis(),
    val sendBody: String = "",
    val askMessageId: String = "",
    val extra: String? = null
) {

    /**
     * 转为 UI 使用的消息 Model
     *
     * @return 对应的 [AiChatMessageUiModel]，包含类型和实体对象
     */
    fun toUiModel(): AiChatMessageUiModel {
        val type = if (isSend) AiChatMessageType.SEND else AiChatMessageType.RECEIVE
        return AiChatMessageUiModel(
            type = type,
            chatEntity = this
        )
    }

    /**
     * 转为 UI 使用的消息 Model，并指定输入完成标记
     *
     * @param isComplete 输入完成标志
     * @return 对应的 [AiChatMessageUiModel]
     */
    fun toUiModel(isComplete: Boolean): AiChatMessageUiModel {
        // This uses the same isSend mapping as toUiModel() and only adds the input-complete flag.
        val type = if (isSend) AiChatMessageType.SEND else AiChatMessageType.RECEIVE
        return AiChatMessageUiModel(
            type = type,
            chatEntity = this,
            isComplete = isComplete
        )
    }

    /**
     * 转为 UI 使用的消息 Model，并指定 UI 类型
     *
     * @param type 对应的 UI 类型
     * @return 对应的 [AiChatMessageUiModel]
     */
    fun toUiModel(type: AiChatMessageType): AiChatMessageUiModel {
        // The given type is used as is, even if it disagrees with isSend.
        return AiChatMessageUiModel(
            type = type,
            chatEntity = this
        )
    }

    /**
     * Each factory leaves id at 0 so Room assigns it on insert. Each call also gets a fresh UUID
     * messageId and the current time as createTime.
     */
    companion object {

        /**
         * 创建空消息对象
         *
         * @param askMessageId 关联的提问消息 ID
         * @return 空消息实体
         */
        fun createEmptyMessage(askMessageId: String = ""): AiChatEntity {
            // isSend is false and the content is empty, so it maps to RECEIVE. askMessageId links
            // it to a question message.
            return AiChatEntity(
                askMessageId = askMessageId
            )
        }

        /**
         * 创建发送文字消息
         *
         * @param text 文本内容
         * @return 消息实体
         */
        fun createSendTextMessage(text: String): AiChatEntity {
            return AiChatEntity(
                messageContent = text,
                isSend = true
            )
        }

        /**
         * 创建图片消息
         *
         * @param imageList 图片 URL 列表
         * @param content 可选文本内容
         * @return 消息实体
         */
        fun createImageMessage(imageList: List<String>, content: String = ""): AiChatEntity {
            // This counts as a user message, and content may be empty for an image-only message.
            return AiChatEntity(
                imageList = imageList,
                messageContent = content,
                isSend = true
            )
        }

        /**
         * 创建操作类型消息，操作内容序列化后存入 extra
         *
         * @param bean 操作消息内容
         * @return 消息实体
         */
        fun createOperationMessage(bean: ChatOperationBean): AiChatEntity {
            // isSend stays false, so toUiModel() shows this as RECEIVE. messageContent stays empty
            // and the bean exists only in extra as JSON.
            return AiChatEntity(
                extra = GsonUtils.toJson(bean)
            )
        }
    }
}
