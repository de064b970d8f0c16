package me.torvarex.im.feature.chat.interfaces

import android.view.View
import com.hyphenate.chat.EMMessage

/**
 * Taps on a message row. The Boolean methods return true when they handled the tap, so the chat
 * screen skips its own handling.
 */
interface OnMessageItemClickListener {
    fun onBubbleClick(message: EMMessage?): Boolean

    /**
     * Unhandled long presses on a text bubble copy its text.
     */
    fun onBubbleLongClick(v: View?, message: EMMessage?): Boolean

    fun onResendClick(message: EMMessage?): Boolean

    fun onUserAvatarClick(userId: String?)

    fun onUserAvatarLongClick(userId: String?)
}
