/*
 * Produces the upload result for one picked media item and passes it to updateImage under the
 * item's uniqueId. Videos are not uploaded and get a result with two empty strings plus their
 * local width, height and duration. Other media are uploaded through
 * UploadMediaHelper.uploadFileOss in the given scope.
 */
package me.torvarex.app.ui.chat

import com.blankj.utilcode.util.LogUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import me.torvarex.app.network.entity.UploadFileRetBean
import me.torvarex.app.ui.publish.UploadableMedia
import me.torvarex.app.utils.UploadMediaHelper

/**
 * runCatching turns any failure other than cancellation into a logged failed Result instead of
 * throwing it; cancellation is rethrown.
 */
internal suspend fun AiChatViewModel.uploadImage(viewModelScope: CoroutineScope, uploadableMedia: UploadableMedia) =
    kotlin.runCatching {
        val uploadFileRetBean =
            if (uploadableMedia.localMedia.isVideo()) {
                UploadFileRetBean(
                    "",
                    "",
                    width = uploadableMedia.localMedia.width,
                    height = uploadableMedia.localMedia.height,
                    duration = uploadableMedia.localMedia.duration
                )
            } else {
                UploadMediaHelper.uploadFileOss(uploadableMedia.localMedia, viewModelScope)
            }
        // Reached only if the upload returns without throwing, so a failed upload leaves the item
        // without an updateImage call.
        updateImage(uploadableMedia.uniqueId, uploadFileRetBean)
    }.onFailure {
        if (it is CancellationException) throw it
        LogUtils.dTag("fansangg", "uploadImageLogic: ${it.message}")
    }
