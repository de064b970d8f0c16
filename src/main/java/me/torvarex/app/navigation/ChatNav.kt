/*
 * Declares chat routes as annotated methods: NavPath gives each route string, and NavParam gives
 * the key under which each argument is passed.
 */
package me.torvarex.app.navigation

import me.torvarex.app.navigation.proxy.BaseNav
import me.torvarex.app.navigation.proxy.NavParam
import me.torvarex.app.navigation.proxy.NavPath

interface ChatNav : BaseNav {

    @NavPath("chat")
    fun openChat(
        @NavParam("conversationId") conversationId: String,
        @NavParam("chatType") chatType: Int,
        @NavParam("isJoin") isJoin: Boolean,
    )

    @NavPath("chat/ai")
    fun aiChat()
}
