// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): message bodies.
package com.hyphenate.chat

abstract class EMMessageBody

class EMTextMessageBody(val message: String) : EMMessageBody()

/** An image message; thumbnailUrl falls back to the image itself when no thumbnail was made. */
class EMImageMessageBody(val remoteUrl: String, thumbnailUrl: String? = null) : EMMessageBody() {
    val thumbnailUrl: String = thumbnailUrl ?: remoteUrl
}
