/*
 * Draws one row of the chat list by choosing a composable from the message's type, and for
 * received messages by parsing the JSON string held in the entity's extra field. The class is
 * built once with the message list, the view model, the Android context, the markdown settings and
 * two Compose states, and its invoke is then called for each lazy-list index. A received payload
 * carries an outputType and a content string, and content is read as plain text, as a Gson-decoded
 * bean or list, or as nested JSON with its own statType and data fields. Click and retry handlers
 * are small action objects that are given the view model, the context or the message model they
 * need.
 */
package me.torvarex.app.ui.chat

import android.content.Context

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.JsonUtils
import com.valnorix.compose.markdown.config.MarkdownRenderConfig

import me.torvarex.app.network.entity.AiChatGenImageBean
import me.torvarex.app.network.entity.AiChatRagBean
import me.torvarex.app.network.entity.AiChatSaleStateBean
import me.torvarex.app.network.entity.AiChatSocietyStateBean
import me.torvarex.app.ui.chat.components.AiChatEmptyItem
import me.torvarex.app.ui.chat.components.AiChatLoadingItem
import me.torvarex.app.ui.chat.components.AiChatReceiveImageItem
import me.torvarex.app.ui.chat.components.AiChatReceiveItem
import me.torvarex.app.ui.chat.components.AiChatReceiveRagItem
import me.torvarex.app.ui.chat.components.AiChatSendItem
import me.torvarex.app.ui.chat.components.ChatOperationBean
import me.torvarex.app.ui.chat.components.ChatOperationItem
import me.torvarex.app.ui.chat.components.SaleStateItem
import me.torvarex.app.ui.chat.components.SocietyStateItem

/**
 * 内容区
 */
class AiChatItemContent(
    private val items: List<AiChatMessageUiModel>,
    private val viewModel: AiChatViewModel,
    private val context: Context,
    private val showTimestamp: State<Boolean>,
    private val markdownRenderConfig: MarkdownRenderConfig,
    private val aiChatState: State<AiChatState>,
) {
    /**
     * Renders the item at index, so index must be within the items list; the list given here
     * should match the one the lazy list was sized from.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The model label lets the nested run blocks, whose receiver becomes the extra string or
        // the content string, still reach the message as this@model.
        items[index].run model@{
            when (this.type) {
                // Reading showTimestamp.value inside composition subscribes this row, so a change
                // to that state recomposes the placeholder.
                AiChatMessageType.DEFAULT -> {
                    AiChatEmptyItem(
                        showTimestamp = showTimestamp.value,
                        action = RagMessageSender(viewModel)
                    )
                }

                // The opener gets both the message and the context, so previews are built from
                // this message's own data.
                AiChatMessageType.SEND -> {
                    AiChatSendItem(
                        uiModel = this,
                        action = ImagePreviewOpener(this, context)
                    )
                }

                AiChatMessageType.RECEIVE -> {
                    // With no extra, the row draws nothing at all.
                    chatEntity.extra?.run {
                        // Both fields fall back to an empty string when the key is absent.
                        val outputType = JsonUtils.getString(this, "outputType", "")
                        val content = JsonUtils.getString(this, "content", "")
                        // Because run is inline, this return leaves invoke itself: an extra like
                        // {"outputType":"GEN_TXT","content":""} draws nothing.
                        if (content.isEmpty()) {
                            return
                        }

                        // Only the four listed outputType values draw anything; any other value
                        // falls through the when and leaves the row empty.
                        outputType?.let { type ->
                            when (type) {
                                "GEN_TXT" -> {
                                    //正常生成答案
                                    content.run {
                                        // Here this is the content text, so the retry and copy
                                        // actions take the message through this@model, and
                                        // isComplete from the message marks whether the answer is
                                        // finished.
                                        AiChatReceiveItem(
                                            content = this,
                                            isAnswerFinish = isComplete,
                                            retryAction = ReloadAnswerAction(viewModel, this@model),
                                            copyAction = PublishAnswerAction(
                                                aiChatState,
                                                this@model,
                                                context,
                                                this
                                            )
                                        )
                                    }
                                }

                                "GEN_IMG" -> {
                                    //图片生成
                                    GsonUtils.fromJson(content, AiChatGenImageBean::class.java)!!
                                        .run {
                                            // The decoded image bean feeds both the item and its
                                            // preview action, so they show the same data.
                                            AiChatReceiveImageItem(
                                                this,
                                                GenImagePreviewAction(context, this)
                                            )
                                        }
                                }

                                "RAG" -> {
                                    //引用文档
                                    val listType =
                                        GsonUtils.getListType(AiChatRagBean::class.java)
                                    // The RAG content is a JSON array, so a list type token is
                                    // built first; a plain class token cannot carry the element
                                    // type through generic erasure.
                                    GsonUtils.fromJson<List<AiChatRagBean>>(
                                        content,
                                        listType
                                    )!!.run {
                                        // The markdown config passed in at construction is used to
                                        // render the cited documents.
                                        AiChatReceiveRagItem(this, markdownRenderConfig)
                                    }
                                }

                                "FUNCTION" -> {
                                    //统计数据
                                    val statType: String? =
                                        JsonUtils.getString(content, "statType", "")
                                    // For FUNCTION, content is itself JSON whose statType picks
                                    // the card; only SOCIETY_STAT and DISTRIBUTION_STAT draw
                                    // something, and any other statType leaves the row empty.
                                    if (statType == "SOCIETY_STAT") {
                                        // data holds the statistics as a nested JSON string,
                                        // decoded separately below.
                                        val statData: String =
                                            JsonUtils.getString(content, "data", "")
                                        // Empty data means there are no statistics, so the
                                        // payload's message text is shown instead.
                                        if (statData.isEmpty()) {
                                            //社群贡献度为空，展示文本
                                            val message: String =
                                                JsonUtils.getString(
                                                    content,
                                                    "message",
                                                    ""
                                                )
                                            // When both data and message are empty, nothing is
                                            // drawn.
                                            if (message.isNotEmpty()) {
                                                // This text is a plain notice, so it is passed as
                                                // unfinished and its retry and copy actions do
                                                // nothing.
                                                AiChatReceiveItem(
                                                    content = message,
                                                    isAnswerFinish = false,
                                                    retryAction = {},
                                                    copyAction = {}
                                                )
                                            }
                                        } else {
                                            //社群贡献度
                                            GsonUtils.fromJson(
                                                statData,
                                                AiChatSocietyStateBean::class.java
                                            )!!.run {
                                                //社群贡献度
                                                SocietyStateItem(this)
                                            }
                                        }
                                    } else if (statType == "DISTRIBUTION_STAT") {
                                        // Same shape as the society branch, but data decodes to
                                        // the sale bean and is drawn as a sale card.
                                        val statData: String =
                                            JsonUtils.getString(content, "data", "")
                                        // With empty data, the message text is shown in place of
                                        // the card.
                                        if (statData.isEmpty()) {
                                            //销售贡献度为空，展示文本
                                            val message: String =
                                                JsonUtils.getString(
                                                    content,
                                                    "message",
                                                    ""
                                                )
                                            // Nothing is drawn if the message is empty too.
                                            if (message.isNotEmpty()) {
                                                // As above, the notice gets no-op retry and copy
                                                // actions.
                                                AiChatReceiveItem(
                                                    content = message,
                                                    isAnswerFinish = false,
                                                    retryAction = {},
                                                    copyAction = {}
                                                )
                                            }
                                        } else {
                                            //销售贡献度
                                            GsonUtils.fromJson(
                                                statData,
                                                AiChatSaleStateBean::class.java
                                            )!!.run {
                                                //销售贡献度
                                                SaleStateItem(this)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Placeholder row shown while an answer is pending.
                AiChatMessageType.WAITING -> {
                    //加载等待
                    AiChatLoadingItem()
                }

                // For operation rows, extra is the operation bean JSON itself, with no outputType
                // or content wrapper.
                AiChatMessageType.OPERATION -> {
                    //运营按钮
                    chatEntity.extra?.run {
                        // A null extra skips this row, since the decode only runs inside the
                        // extra?.run block.
                        GsonUtils.fromJson(this, ChatOperationBean::class.java)!!.run {
                            // The item's handler is built from the view model, so choices made in
                            // it go back through the view model.
                            ChatOperationItem(this, PresetQuestionHandler(viewModel))
                        }
                    }
                }
            }
        }
    }
}
