/*
 * Manages two media folders inside the app's internal cache. init creates them, the path getters
 * locate them, the file factories name files inside them, and clearCacheFiles empties both. The
 * factories only build File objects and never create anything on disk, so the folders must already
 * exist before callers write, which init ensures.
 */
package me.torvarex.app.utils

import android.content.Context

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils

import java.io.File
import java.util.UUID

object CacheUtils {

    const val MEDIA_CACHE_DIR = "mediaCache"
    const val MEDIA_COMPRESS_DIR = "mediaCompress"

    const val SHARE_IMAGE_PREFIX = "publish_share_img"

    const val AI_CHAT_IMAGE_PREFIX = "publish_ai_chat_img"

    /**
     * Creates each folder only if it is absent, so calling this again leaves an existing folder
     * and its files untouched.
     */
    fun init(context: Context) {
        FileUtils.createOrExistsDir(
            File(
                context.cacheDir.absolutePath,
                MEDIA_CACHE_DIR
            )
        )
        FileUtils.createOrExistsDir(
            File(
                context.cacheDir.absolutePath,
                MEDIA_COMPRESS_DIR
            )
        )
    }

    fun getMediaCachePath(): String {
        return File(
            PathUtils.getInternalAppCachePath(),
            MEDIA_CACHE_DIR
        ).absolutePath
    }

    fun getMediaCompressPath(): String {
        return File(
            PathUtils.getInternalAppCachePath(),
            MEDIA_COMPRESS_DIR
        ).absolutePath
    }

    /**
     * The default name is a random UUID. For example, createCacheFile("a", true) gives
     * mediaCache/a.mp4, and any call with isVideo false gets .jpg.
     */
    fun createCacheFile(
        fileName: String = UUID.randomUUID().toString(),
        isVideo: Boolean = false
    ): File {
        return File(
            getMediaCachePath(),
            "${fileName}${if (isVideo) ".mp4" else ".jpg"}"
        )
    }

    /**
     * Uses the same naming as createCacheFile, but places the file in the compress folder.
     */
    fun createCompressFile(
        fileName: String = UUID.randomUUID().toString(),
        isVideo: Boolean = false
    ): File {
        return File(
            getMediaCompressPath(),
            "${fileName}${if (isVideo) ".mp4" else ".jpg"}"
        )
    }

    /**
     * Deletes the files inside both folders but keeps the folders themselves, and the log records
     * each deletion's boolean result.
     */
    fun clearCacheFiles() {
        LogUtils.dTag(
            "mediaDebug",
            "clearCacheFiles: 沙盒文件 - ${FileUtils.deleteFilesInDir(
                File(getMediaCachePath()))} -- 压缩文件 - ${FileUtils.deleteFilesInDir(File(getMediaCompressPath()))}"
        )
    }
}
