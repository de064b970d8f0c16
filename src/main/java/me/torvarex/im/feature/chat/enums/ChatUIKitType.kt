package me.torvarex.im.feature.chat.enums

import com.hyphenate.chat.EMConversation

/**
 * The kind of chat a chat screen shows, with the SDK conversation type it maps to.
 */
enum class ChatUIKitType(val conversationType: EMConversation.EMConversationType) {
    SINGLE_CHAT(EMConversation.EMConversationType.Chat),
    GROUP_CHAT(EMConversation.EMConversationType.GroupChat)
}
