package me.torvarex.im

import com.hyphenate.chat.EMClient

/**
 * Entry point of the IM UI module: the login state of the IM SDK and the UI's message cache.
 */
object ChatUIKitClient {

    private val cache = ChatUIKitCache()

    /**
     * Whether a user is signed in to the IM SDK.
     */
    fun isLoggedIn(): Boolean = EMClient.getInstance().isLoggedInBefore()

    /**
     * The messages the chat screens have loaded, kept across screen re-creation.
     */
    fun getCache(): ChatUIKitCache = cache
}
