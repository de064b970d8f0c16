/*
 * Reads local media through the MediaStore content resolver in three ways: a paging flow of one
 * album's items, a single scan that groups matching files into albums, and a check of which
 * media-type filters an album can offer. The two query methods switch to Dispatchers.IO and build
 * the same type-and-duration selection, comparing the DURATION column in milliseconds. Each Album
 * built by queryAlbums carries its galleryType and maxVideoDurationSeconds, so getAvailableFilters
 * can rebuild the same filter for that album later. The bucket id "-1" marks the synthetic recent
 * album, which is not limited to one bucket.
 */
package me.torvarex.app.gallery.repository

import android.content.ContentResolver
import android.content.Context
import android.content.ContentUris
import android.os.Build
import android.provider.MediaStore
import android.util.Log

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData

import com.blankj.utilcode.util.LogUtils

import kotlinx.collections.immutable.PersistentList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

import me.torvarex.app.gallery.bean.Album
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaTypeFilter
import me.torvarex.app.gallery.launcher.GalleryType
import me.torvarex.app.gallery.paging.Android10MediaPagingSource
import me.torvarex.app.gallery.paging.MediaPagingSource

import kotlin.io.use

class GalleryRepository(context: Context) {

    /**
     * Shared by every query here and handed to both paging sources, so all reads go through the
     * caller's context.
     */
    val contentResolver: ContentResolver = context.contentResolver

    companion object {
        /**
         * Used by both the LogUtils call in queryAlbums and the Log call in getAvailableFilters.
         */
        private const val TAG = "Fansan_Gallery"
    }

    /**
     * 获取特定相册下的图片/视频列表
     */
    fun getMediaFromAlbum(album: Album, mediaType: MediaTypeFilter): Flow<PagingData<LocalMedia>> =
        Pager(
            config = PagingConfig(pageSize = 80, initialLoadSize = 80, enablePlaceholders = false),
            pagingSourceFactory = {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    // The factory is called each time the Pager needs a fresh source, such as on
                    // refresh. SDK_INT greater than Q means API 30 and up; API 29 and lower get
                    // Android10MediaPagingSource.
                    MediaPagingSource(contentResolver, album, mediaType)
                } else {
                    Android10MediaPagingSource(contentResolver, album, mediaType)
                }
            }
        )
            .flow

    /**
     * Returns the recent album first, then the real buckets by descending item count. If the query
     * throws, the error is only logged, and whatever was gathered up to that row is still
     * returned, possibly an empty list.
     */
    suspend fun queryAlbums(type: GalleryType, maxVideoDurationSeconds: Long): PersistentList<Album> {
        return withContext(Dispatchers.IO) {
            val bucketMap = mutableMapOf<String, Album>()
            var recentAlbum: Album? = null
            var recentBucketCount = 0
            val projection = arrayOf(
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE
            )

            val uri = MediaStore.Files.getContentUri("external")
            // The limit is given in seconds, but the column is compared in milliseconds, so a
            // 60-second limit becomes "60000".
            val durationLimitMillis = maxVideoDurationSeconds * 1000L
            // The pair is (arguments, selection); each argument array must list its values in the
            // same order as the ? placeholders in its string.
            val (selectionArgs, selection) = when (type) {
                GalleryType.Image -> {
                    arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString()) to "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?"
                }

                GalleryType.Video -> {
                    arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(), durationLimitMillis.toString()) to "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? AND ${MediaStore.Files.FileColumns.DURATION} <= ?"
                }

                // Images pass regardless of duration, while videos pass only up to the limit. AND
                // binds tighter than OR, and the parentheses make that grouping explicit.
                GalleryType.Both -> {
                    arrayOf(
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(),
                        durationLimitMillis.toString()
                    ) to "${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? OR (${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? AND ${MediaStore.Files.FileColumns.DURATION} <= ?)"
                }
            }


            try {
                // Rows come newest-modified first, so the first row supplies the recent album's
                // cover, and the first row seen for each bucket becomes that bucket's cover.
                contentResolver.query(
                    uri,
                    projection,
                    selection,
                    selectionArgs,
                    "${MediaStore.Files.FileColumns.DATE_MODIFIED} DESC"
                )?.use { cursor ->
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
                    val bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_ID)
                    val nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)
                    val mediaTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
                    while (cursor.moveToNext()) {
                        // Counts every row, so the recent album ends up with the total number of
                        // matching items across all buckets.
                        recentBucketCount += 1
                        val id = cursor.getLong(idColumn)
                        val bucketId = cursor.getString(bucketIdColumn)
                        val name = cursor.getString(nameColumn) ?: "未知相册"

                        // The selection admits only image and video rows, so any row that is not
                        // an image is built as a video URI.
                        val contentUri = ContentUris.withAppendedId(
                            if (cursor.getInt(mediaTypeColumn) == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            } else {
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            }, id
                        )

                        // 处理“最近项目”（虚拟相册）
                        if (cursor.isFirst) {
                            // The count of 0 is a placeholder, replaced by recentBucketCount once
                            // the scan ends.
                            recentAlbum = Album("-1", "最近项目", contentUri, 0, type, maxVideoDurationSeconds)
                        }

                        // 处理普通相册聚合
                        val album = bucketMap[bucketId]
                        // The first row for a bucket creates the album with count 1, and later
                        // rows only increment it. For example, three rows in one bucket give
                        // counts 1, 2, 3, and the cover stays the newest item.
                        if (album == null) {
                            bucketMap[bucketId] = Album(
                                bucketId = bucketId,
                                albumName = name,
                                coverImg = contentUri,
                                count = 1,
                                type,
                                maxVideoDurationSeconds
                            )
                        } else {
                            // 直接更新计数，保持原有的 coverUri
                            bucketMap[bucketId] = album.copy(count = album.count + 1)
                        }
                    }
                }
            } catch (e: Throwable) {
                LogUtils.dTag(TAG, "getAlbums: ${e.message}")
            }

            val bucket = mutableListOf<Album>()
            recentAlbum?.let { bucket.add(it.copy(count = recentBucketCount)) }
            // mutableMapOf keeps insertion order and sortedByDescending is stable, so buckets with
            // equal counts stay in order of their newest item.
            bucket.addAll(bucketMap.values.sortedByDescending { it.count })
            bucket.toPersistentList()
        }
    }

    /**
     * 检查相册中是否实际存在图片和视频
     */
    suspend fun getAvailableFilters(album: Album): PersistentList<MediaTypeFilter> = withContext(Dispatchers.IO) {
        // 没有相册 ID 时返回空列表
        if (album.bucketId.isEmpty()) return@withContext persistentListOf()

        // Set while scanning rows. Only these two flags decide the returned list.
        var hasImage = false
        var hasVideo = false

        try {
            // 1. 使用 Files 相关的 Uri
            val contentUri = MediaStore.Files.getContentUri("external")
            val projection = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE)
            // Same seconds-to-milliseconds conversion as in queryAlbums, using the limit stored on
            // the album.
            val durationLimitMillis = album.maxVideoDurationSeconds * 1000L

            // 2. 构建动态 Selection
            val selectionBuilder = StringBuilder()
            val selectionArgs = mutableListOf<String>()

            // A. 相册 ID 过滤（"-1" 为最近项目，不限相册）
            if (album.bucketId != "-1") {
                // The trailing " AND " joins this clause to the type clause appended next. For
                // "-1", no bucket clause or argument is added, so the arguments start with the
                // media type.
                selectionBuilder.append("${MediaStore.Files.FileColumns.BUCKET_ID} = ? AND ")
                selectionArgs.add(album.bucketId)
            }

            // B. 媒体类型和时长过滤
            when (album.galleryType) {
                GalleryType.Image -> {
                    selectionBuilder.append("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?")
                    selectionArgs.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
                }

                GalleryType.Video -> {
                    // 视频必须满足时长要求
                    selectionBuilder.append("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? AND ${MediaStore.Files.FileColumns.DURATION} <= ?)")
                    // Arguments are added in placeholder order: the type first, then the duration
                    // limit.
                    selectionArgs.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
                    selectionArgs.add(durationLimitMillis.toString())
                }

                GalleryType.Both -> {
                    // 图片，或 (视频 且 满足时长)
                    selectionBuilder.append("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? OR (${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? AND ${MediaStore.Files.FileColumns.DURATION} <= ?))")
                    // The outer parentheses keep the preceding bucket AND applied to the whole OR.
                    // Without them, images from every bucket would match.
                    selectionArgs.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
                    selectionArgs.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
                    selectionArgs.add(durationLimitMillis.toString())
                }
            }

            // 3. 执行查询
            contentResolver.query(
                contentUri,
                projection,
                selectionBuilder.toString(),
                selectionArgs.toTypedArray(),
                null
            )?.use { cursor ->
                val typeIdx = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
                // No sort order is requested, because only the presence of each type matters.
                while (cursor.moveToNext()) {
                    val type = cursor.getInt(typeIdx)
                    when (type) {
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> hasImage = true
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> hasVideo = true
                    }
                    // Stops as soon as both types have been seen, so a large album is not read to
                    // its end.
                    if (hasImage && hasVideo) break
                }
            }
            val result = mutableListOf<MediaTypeFilter>()
            // The order is ALL, then IMAGE, then VIDEO. For example, an album with only videos
            // yields [ALL, VIDEO], and one with no matches yields an empty list.
            if (hasImage || hasVideo) {
                result.add(MediaTypeFilter.ALL)
            }
            if (hasImage) {
                result.add(MediaTypeFilter.IMAGE)
            }
            if (hasVideo) {
                result.add(MediaTypeFilter.VIDEO)
            }
            result.toPersistentList()
        } catch (e: Exception) {
            // Any failure gives the same empty list as an album with no matching media.
            Log.d(TAG, "message = ${e.message}")
            persistentListOf()
        }
    }

}
