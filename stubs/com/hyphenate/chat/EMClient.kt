// Stand-in for the Easemob (Hyphenate) IM client (the IM server can't be had): set up with the app's
// context, signs in to the IM server (the backend stand-in) with a user's IM token and keeps that
// user's conversations and groups while signed in.
package com.hyphenate.chat

import android.content.Context

class EMClient private constructor() {
    var currentUser: String? = null
        private set

    /** The IM token of the signed-in user. */
    internal var token: String? = null
        private set

    internal var context: Context? = null
        private set

    private var options: EMOptions? = null

    fun init(context: Context, options: EMOptions) {
        this.context = context.applicationContext
        this.options = options
    }

    fun isLoggedInBefore(): Boolean = currentUser != null

    private val chatManager = EMChatManager(this)

    fun chatManager(): EMChatManager = chatManager

    private val groupManager = EMGroupManager()

    fun groupManager(): EMGroupManager = groupManager

    /**
     * Signs in with an IM token from the app's server (blocking): the IM server checks it and
     * lists the user's groups, then messages sent to the user start to arrive. A token the server
     * refuses throws and leaves the client signed out.
     */
    fun loginWithToken(user: String, token: String) {
        val groups = ImServer.call("im/groups", token, emptyMap()) as List<*>
        chatManager.clear()
        groupManager.update(groups)
        currentUser = user
        this.token = token
        chatManager.startReceiving(token)
    }

    /** Signs the current user out; returns 0 on success as the SDK's error codes do. */
    fun logout(unbindToken: Boolean): Int {
        chatManager.stopReceiving()
        currentUser = null
        token = null
        chatManager.clear()
        groupManager.clear()
        return 0
    }

    companion object {
        private val instance = EMClient()

        @JvmStatic
        fun getInstance(): EMClient = instance
    }
}
