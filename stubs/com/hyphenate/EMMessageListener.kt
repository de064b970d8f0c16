// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): told of messages that
// arrive from the IM server, on the SDK's receiving thread.
package com.hyphenate

import com.hyphenate.chat.EMMessage

interface EMMessageListener {
    fun onMessageReceived(messages: List<EMMessage>)
}
