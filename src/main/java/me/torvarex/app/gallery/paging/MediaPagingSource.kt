/*
 * Pages images and videos out of the MediaStore Files table, with each load reading only one page.
 * Bucket, media type and the maximum video duration go into the SQL selection. Offset, limit and a
 * DATE_MODIFIED descending sort go into a query-args Bundle. Keys are page indexes: load derives
 * previous and next keys from the index and from whether a full page came back, and getRefreshKey
 * maps the anchor position back to an index. Query errors are logged and rethrown in queryMedia,
 * then wrapped as LoadResult.Error by load.
 */
package me.torvarex.app.gallery.paging

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import androidx.core.os.bundleOf
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.blankj.utilcode.util.LogUtils
import me.torvarex.app.gallery.bean.Album
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaType
import me.torvarex.app.gallery.bean.MediaTypeFilter
import me.torvarex.app.gallery.launcher.GalleryType

class MediaPagingSource(
    private val contentResolver: ContentResolver,
    private val album: Album,
    private val filter: MediaTypeFilter
) : PagingSource<Int, LocalMedia>() {

    companion object {
        private const val TAG = "Sample_Gallery"
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LocalMedia> {
        return try {
            // A null key on the initial load means page 0.
            val page = params.key ?: 0
            // The same loadSize serves as the limit and as the multiplier for the offset.
            val pageSize = params.loadSize
            
            // 执行查询
            val result = queryMedia(page, pageSize)
            
            // A next key is given only for a full page. With pageSize 80, a page of 80 rows yields
            // key page+1 and a page of 35 ends the list. A final page of exactly 80 rows leads to
            // one more load, which returns an empty list and ends paging.
            LoadResult.Page(
                data = result,
                prevKey = if (page > 0) page - 1 else null,
                nextKey = if (result.size == pageSize) page + 1 else null
            )
        } catch (e: Exception) {
            LoadResult.Error(e)
        }
    }

    private fun queryMedia(page: Int, pageSize: Int): List<LocalMedia> {
        try {
            // 根据相册类型与筛选条件决定允许的媒体类型
            val allowPicture = (album.galleryType == GalleryType.Both || album.galleryType == GalleryType.Image) && 
                              (filter == MediaTypeFilter.ALL || filter == MediaTypeFilter.IMAGE)
            val allowVideo = (album.galleryType == GalleryType.Both || album.galleryType == GalleryType.Video) && 
                             (filter == MediaTypeFilter.ALL || filter == MediaTypeFilter.VIDEO)

            // This converts seconds to milliseconds, so 30 becomes 30000. It is bound as the upper
            // bound on DURATION in the video branches.
            val maxDurationMs = album.maxVideoDurationSeconds * 1000L
            
            val items = mutableListOf<LocalMedia>()
            val uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)
            
            // The projection holds only the columns read in the loop. BUCKET_ID and DATE_MODIFIED
            // are used only in the selection and the sort.
            val projectionList = mutableListOf(
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT,
                MediaStore.MediaColumns.DURATION,
                MediaStore.MediaColumns.BITRATE,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE,
                MediaStore.MediaColumns.MIME_TYPE
            )

            // Selection 构建
            val selectionParts = mutableListOf<String>()
            val selectionArgs = mutableListOf<String>()

            // A bucketId of "-1" means all buckets, so no bucket clause is added.
            if (album.bucketId != "-1") {
                selectionParts.add("${MediaStore.MediaColumns.BUCKET_ID} = ?")
                selectionArgs.add(album.bucketId)
            }

            // 媒体类型与视频时长限制
            if (allowPicture && allowVideo) {
                // The duration bound applies only to the video side. With a 30000 limit, this
                // matches any image, or a video whose DURATION is at most 30000.
                selectionParts.add("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? OR (${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? AND ${MediaStore.MediaColumns.DURATION} <= ?))")
                selectionArgs.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
                selectionArgs.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
                selectionArgs.add(maxDurationMs.toString())
            } else if (allowPicture) {
                selectionParts.add("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?")
                selectionArgs.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
            } else if (allowVideo) {
                selectionParts.add("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? AND ${MediaStore.MediaColumns.DURATION} <= ?")
                selectionArgs.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
                selectionArgs.add(maxDurationMs.toString())
            }

            // With no parts, this gives an empty string.
            val combinedSelection = selectionParts.joinToString(" AND ")

            // 使用 Bundle 原生分页
            val offset = page * pageSize
            
            // query-arg 常量
            val QUERY_ARG_OFFSET = "android:query-arg-offset"
            // These literals are the same keys as the ContentResolver QUERY_ARG_* constants.
            val QUERY_ARG_LIMIT = "android:query-arg-limit"
            val QUERY_ARG_SORT_COLUMNS = "android:query-arg-sort-columns"
            val QUERY_ARG_SORT_DIRECTION = "android:query-arg-sort-direction"
            val QUERY_ARG_SQL_SELECTION = "android:query-arg-sql-selection"
            val QUERY_ARG_SQL_SELECTION_ARGS = "android:query-arg-sql-selection-args"

            // The offset is page index times the page size (the first load is one page too, see
            // GalleryRepository), e.g. page 2 with 80 gives 160.
            // Limit, sort by DATE_MODIFIED descending and the selection all go to the provider in
            // one Bundle.
            val queryArgs = bundleOf(
                QUERY_ARG_OFFSET to offset,
                QUERY_ARG_LIMIT to pageSize,
                QUERY_ARG_SORT_COLUMNS to arrayOf(MediaStore.MediaColumns.DATE_MODIFIED),
                QUERY_ARG_SORT_DIRECTION to ContentResolver.QUERY_SORT_DIRECTION_DESCENDING,
                QUERY_ARG_SQL_SELECTION to combinedSelection,
                QUERY_ARG_SQL_SELECTION_ARGS to selectionArgs.toTypedArray()
            )
            
            // This uses the Bundle overload of query, with no cancellation signal.
            val cursor = contentResolver.query(uri, projectionList.toTypedArray(), queryArgs, null)

            // A null cursor returns an empty list, so load ends paging with nextKey null.
            cursor?.use {
                // Every column here is in the projection. If one is missing, the throw is logged
                // below and load returns LoadResult.Error. Only BITRATE falls back to 0.
                val idColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val widthColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH)
                val heightColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT)
                val durationColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns.DURATION)
                val bitrateColumn = it.getColumnIndex(MediaStore.MediaColumns.BITRATE)
                val sizeColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                val mediaTypeColumn = it.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
                val mimeTypeColumn = it.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)

                while (it.moveToNext()) {
                    val id = it.getLong(idColumn)
                    val width = it.getInt(widthColumn)
                    val height = it.getInt(heightColumn)
                    val duration = it.getLong(durationColumn)
                    val bitrate = if (bitrateColumn >= 0) it.getLong(bitrateColumn) else 0L
                    val size = it.getLong(sizeColumn)
                    val itemUri = Uri.withAppendedPath(uri, id.toString())
                    val mediaTypeInt = it.getInt(mediaTypeColumn)
                    val mimeType = it.getString(mimeTypeColumn)

                    // Rows that are neither image nor video are skipped, which can make a page
                    // shorter than pageSize.
                    val localMediaType = when (mediaTypeInt) {
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> MediaType.IMG
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> MediaType.VIDEO
                        else -> continue
                    }

                    items.add(LocalMedia(itemUri, localMediaType, width, height, duration, bitrate, size, mimeType))
                }
            }
            // Items stay in cursor order, which is the provider's DATE_MODIFIED descending sort.
            return items
        } catch (e: Exception) {
            // Errors are logged and rethrown, so load turns them into LoadResult.Error.
            LogUtils.eTag(TAG, "paging query error -- ${e.message}")
            throw e
        }
    }

    /**
     * The closest page's prevKey + 1 or nextKey − 1 recovers its own index. A page with prevKey 2
     * gives 3, and page 0 with nextKey 1 gives 0. If both keys are null, the result is null and
     * the reload starts at page 0.
     */
    override fun getRefreshKey(state: PagingState<Int, LocalMedia>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }
}
