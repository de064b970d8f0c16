/*
 * Makes a single upload attempt for one media item and wraps any error in a Result instead of
 * throwing; the chosen result is stored in the view model under the media's uniqueId.
 */
package me.torvarex.app.ui.publish

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import me.torvarex.app.network.entity.UploadFileRetBean
import me.torvarex.app.utils.UploadMediaHelper

/**
 * 单次尝试上传一张图片或视频。
 */
internal suspend fun uploadImageOnce(
    scope: CoroutineScope,
    media: UploadableMedia,
    model: PublishViewModel
): Result<Unit> = runCatching {
    // Videos keep empty paths, and their duration is stored in duration.
    val result = if (media.localMedia.isVideo()) {
        // 视频不经过上传，直接使用本地的宽高和时长
        UploadFileRetBean(
            url = "",
            relativePath = "",
            width = media.localMedia.width,
            height = media.localMedia.height,
            duration = media.localMedia.duration,
        )
    } else {
        UploadMediaHelper.uploadFileOss(media.localMedia, scope)
    }
    // A null upload result throws here, which runCatching turns into a failed Result.
    model.updateImage(media.uniqueId, result!!)
}.onFailure {
    // Cancellation is rethrown rather than kept as a failure, so the caller's coroutine still
    // stops.
    if (it is CancellationException) throw it
    LogUtils.dTag("fansangg", "uploadImageLogic: ${it.message}")
}
