// Stand-in for the Easemob (Hyphenate) IM SDK client (the IM server can't be had): keeps the
// signed-in IM user of this process.
package com.hyphenate.chat

class EMClient private constructor() {
    var currentUser: String? = null
        private set

    fun isLoggedInBefore(): Boolean = currentUser != null

    private val chatManager = EMChatManager()

    /** The chat manager; its history is the in-process store of this process's messages. */
    fun chatManager(): EMChatManager = chatManager

    private val groupManager = EMGroupManager()

    fun groupManager(): EMGroupManager = groupManager

    fun loginWithToken(user: String, token: String) {
        currentUser = user
    }

    /** Signs the current user out; returns 0 on success as the SDK's error codes do. */
    fun logout(unbindToken: Boolean): Int {
        currentUser = null
        return 0
    }

    companion object {
        private val instance = EMClient()

        @JvmStatic
        fun getInstance(): EMClient = instance
    }
}
