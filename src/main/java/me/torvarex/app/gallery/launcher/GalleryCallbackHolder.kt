/*
 * Shared thread-safe map from request id to its success and cancel callbacks.
 */
package me.torvarex.app.gallery.launcher

import java.util.concurrent.ConcurrentHashMap
import me.torvarex.app.gallery.bean.LocalMedia

object GalleryCallbackHolder {
    val callbacks = ConcurrentHashMap<String, Pair<(List<LocalMedia>) -> Unit, () -> Unit>>()
}
