// Stand-in for the Easemob (Hyphenate) IM SDK (the IM server can't be had): message bodies.
package com.hyphenate.chat

import android.net.Uri

abstract class EMMessageBody

class EMTextMessageBody(val message: String) : EMMessageBody()

/**
 * An image message: a local picture (localUri) is uploaded when sent, which sets remoteUrl;
 * thumbnailUrl falls back to the image itself when no thumbnail was made.
 */
class EMImageMessageBody(remoteUrl: String, thumbnailUrl: String? = null) : EMMessageBody() {
    constructor(localUri: Uri) : this("") {
        this.localUri = localUri
    }

    var localUri: Uri? = null
        private set

    var remoteUrl: String = remoteUrl
        internal set

    private var thumbnail: String? = thumbnailUrl

    val thumbnailUrl: String get() = thumbnail ?: remoteUrl
}
