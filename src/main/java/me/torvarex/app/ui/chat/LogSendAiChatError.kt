/*
 * Prints the stack trace of a failed AI chat send and logs its message under the chatdev tag.
 */
package me.torvarex.app.ui.chat

import com.blankj.utilcode.util.LogUtils

internal fun logSendAiChatError(e: Throwable) {
    e.printStackTrace()
    LogUtils.dTag("chatdev", "sendAiChat: e == ${e.message}")
}
