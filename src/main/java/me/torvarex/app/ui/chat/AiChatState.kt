package me.torvarex.app.ui.chat

/**
 * 页面状态
 */
data class AiChatState(
    val isLoadingMore: Boolean = false,
    val canLoadMore: Boolean = false,
    val answering: Boolean = false,//正在回答或生成等状态
    val chatMessageList: List<AiChatMessageUiModel> = emptyList(),
)
