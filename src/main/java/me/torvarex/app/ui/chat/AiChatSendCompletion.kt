/*
 * Finishes an AI chat reply once its request ends. It first updates the UI state: it clears the
 * answering flag and gives the message with messageId the serialized request, the final JSON
 * response and a completion flag. It then writes to the database, but only when a final JSON
 * object exists. A first send inserts the initial placeholder entity with those fields filled in,
 * and a resend writes back the in-memory entity found by reloadMessageId.
 */
package me.torvarex.app.ui.chat

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import me.torvarex.app.network.entity.AiChatSendBody
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

internal suspend fun AiChatViewModel.onSendAiChatCompletion(
    initialEmptyMessage: AiChatMessageUiModel,
    reloadMessageId: String?,
    messageId: String,
    body: AiChatSendBody,
    finalJSONObject: Ref.ObjectRef<JSONObject?>,
    throwable: Throwable?,
) {
    LogUtils.dTag("fansangg", "sendAiChat: complete")

    val requestBody = GsonUtils.toJson(body)

    // 第一步：更新当前消息的完成状态，以及请求数据和返回数据
    (aiChatState as MutableStateFlow<AiChatState>).update { oldState ->
        oldState.copy(
            answering = false,
            chatMessageList = oldState.chatMessageList.map {
                if (it.chatEntity.messageId == messageId) {
                    // A cancelled request still counts as complete, so only other errors leave
                    // isComplete false.
                    it.copy(
                        chatEntity = it.chatEntity.copy(
                            sendBody = requestBody,
                            extra = finalJSONObject.element?.toString()
                        ),
                        isComplete = throwable == null || throwable is CancellationException
                    )
                } else {
                    it
                }
            }
        )
    }

    // 第二步：这里需要插入或者更新消息到数据库里面，请求数据和返回数据都需要存到里面
    if (finalJSONObject.element != null) {
        if (reloadMessageId == null) {
            // 第一次发送消息，插入消息
            chatDao.insertMessage(
                initialEmptyMessage.chatEntity.copy(
                    sendBody = requestBody,
                    extra = finalJSONObject.element.toString()
                )
            )
            saveLastMessageId()
        } else {
            // 消息重发：从当前消息列表中找到对应的消息，更新到数据库里面
            val targetItem = aiChatState.value.chatMessageList.find {
                it.chatEntity.messageId == reloadMessageId
            }
            // If no message has that id, nothing is written.
            targetItem?.let {
                chatDao.updateEntity(
                    it.chatEntity
                )
            }
        }
    }
}
