/*
 * Pairs a local media item with its optional upload result, keyed by the media URI string.
 */
package me.torvarex.app.ui.publish

import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.network.entity.UploadFileRetBean

data class UploadableMedia(
    val localMedia: LocalMedia,
    val remoteImage: UploadFileRetBean? = null,
) {
    val uniqueId get() = localMedia.uri.toString()
}
