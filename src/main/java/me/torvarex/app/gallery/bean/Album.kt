/*
 * Describes one media album as a bucket with a name, cover image and item count.
 */
package me.torvarex.app.gallery.bean

import android.net.Uri
import me.torvarex.app.gallery.launcher.GalleryType

data class Album(
    val bucketId: String,
    val albumName: String,
    val coverImg: Uri,
    val count: Int,
    val galleryType: GalleryType = GalleryType.Image,
    val maxVideoDurationSeconds: Long = Long.MAX_VALUE,
)
