package me.torvarex.im

import android.content.Context
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMOptions

/**
 * Entry point of the IM UI module: the login state of the IM SDK and the UI's message cache.
 */
object ChatUIKitClient {

    private val cache = ChatUIKitCache()

    /**
     * Sets up the IM SDK with the app's key on the IM server; runs before any sign-in.
     */
    fun init(context: Context, appKey: String) {
        EMClient.getInstance().init(context, EMOptions().apply { this.appKey = appKey })
    }

    /**
     * Whether a user is signed in to the IM SDK.
     */
    fun isLoggedIn(): Boolean = EMClient.getInstance().isLoggedInBefore()

    /**
     * The messages the chat screens have loaded, kept across screen re-creation.
     */
    fun getCache(): ChatUIKitCache = cache
}
