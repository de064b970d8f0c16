/*
 * Builds the cache key from the URI plus a video or image suffix.
 */
package me.torvarex.app.gallery.coil

import coil3.key.Keyer
import coil3.request.Options
import me.torvarex.app.gallery.bean.LocalMedia

class LocalMediaKeyer: Keyer<LocalMedia> {
    override fun key(data: LocalMedia, options: Options): String {
        return "${data.uri.toString()}_${if(data.isVideo()){"video"}else{"image"}}"
    }
}
