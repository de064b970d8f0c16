/*
 * Loads every image and video allowed by the album and filter from the MediaStore Files table in
 * one query, and returns them all as a single page with no previous or next key. The SQL selection
 * covers only media type. Bucket matching and the video duration limit are applied row by row in
 * memory, and the rows are sorted by modified time afterwards. Query failures are logged and
 * rethrown, and load turns them into an error result. A refresh always starts again from key 0 and
 * repeats the full query.
 */
package me.torvarex.app.gallery.paging

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.blankj.utilcode.util.LogUtils
import me.torvarex.app.gallery.bean.Album
import me.torvarex.app.gallery.bean.LocalMedia
import me.torvarex.app.gallery.bean.MediaType
import me.torvarex.app.gallery.bean.MediaTypeFilter
import me.torvarex.app.gallery.launcher.GalleryType

/**
 * Android 10 专用的分页数据源
 * 不使用 query-arg-* 分页参数，第一页一次性返回全部数据
 */
class Android10MediaPagingSource(
    private val contentResolver: ContentResolver,
    private val album: Album,
    private val filter: MediaTypeFilter
) : PagingSource<Int, LocalMedia>() {

    companion object {
        private const val TAG = "Android10_Gallery"
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, LocalMedia> {
        return try {
            // A null key, as on the first load, is treated as page 0.
            val page = params.key ?: 0
            
            // 只在第一页返回全量数据，之后的页为空
            if (page > 0) {
                // Page 0 already returns nextKey null, so a positive key only arrives if something
                // else asks for one, and it gets an empty page with no keys.
                return LoadResult.Page(emptyList(), null, null)
            }
            
            // 查询全量数据，一次性返回
            val result = queryAllMediaSafely()
            
            // Null keys on both sides tell Paging the list ends here in both directions.
            LoadResult.Page(
                data = result,
                prevKey = null,
                nextKey = null // 一次性返回所有数据后，不再请求下一页
            )
        } catch (e: Exception) {
            // Any exception, including those rethrown by queryAllMediaSafely, becomes an Error
            // result instead of propagating out of load.
            LoadResult.Error(e)
        }
    }

    /**
     * 查询全部媒体，在内存中按相册和视频时长过滤，并按修改时间倒序排序
     */
    private fun queryAllMediaSafely(): List<LocalMedia> {
        // The modified time is not passed into LocalMedia, so it travels alongside each item until
        // the sort.
        val items = mutableListOf<Pair<Long, LocalMedia>>() // 存储 (ts, media) 后手动排序

        try {
            val uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL)

            // 构建 Selection
            val selectionList = mutableListOf<String>()
            val argsList = mutableListOf<String>()

            // Both the album type and the filter must permit a type. For example,
            // GalleryType.Image with MediaTypeFilter.VIDEO leaves both flags false.
            val allowPicture = (album.galleryType == GalleryType.Both || album.galleryType == GalleryType.Image) && 
                              (filter == MediaTypeFilter.ALL || filter == MediaTypeFilter.IMAGE)
            val allowVideo = (album.galleryType == GalleryType.Both || album.galleryType == GalleryType.Video) && 
                             (filter == MediaTypeFilter.ALL || filter == MediaTypeFilter.VIDEO)

            // When neither flag is set, the selection stays null and the query is unfiltered; the
            // media type check in the loop still drops rows that are neither image nor video.
            if (allowPicture && allowVideo) {
                selectionList.add("(${MediaStore.Files.FileColumns.MEDIA_TYPE} = ? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?)")
                argsList.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
                argsList.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
            } else if (allowPicture) {
                selectionList.add("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?")
                argsList.add(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString())
            } else if (allowVideo) {
                selectionList.add("${MediaStore.Files.FileColumns.MEDIA_TYPE} = ?")
                argsList.add(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString())
            }

            // With one part the join returns that part unchanged. Null selection and args mean no
            // WHERE clause.
            val selection = if (selectionList.isNotEmpty()) selectionList.joinToString(" AND ") else null
            val args = if (argsList.isNotEmpty()) argsList.toTypedArray() else null

            // A null projection returns all columns, and a null sort order leaves the ordering to
            // the manual sort below.
            val cursor = contentResolver.query(uri, null, selection, args, null)
            // This converts seconds to milliseconds, so 60 becomes 60000. A limit of 0 or less
            // disables the check because the loop requires durationLimit > 0.
            val durationLimit = album.maxVideoDurationSeconds * 1000L
            
            // A null cursor leaves items empty, giving an empty page. use closes the cursor even
            // on a throw.
            cursor?.use {
                // getColumnIndex gives -1 for a missing column, so each read below is guarded and
                // falls back to 0 or "".
                val idColumn = it.getColumnIndex(MediaStore.Files.FileColumns._ID)
                val widthColumn = it.getColumnIndex(MediaStore.MediaColumns.WIDTH)
                val heightColumn = it.getColumnIndex(MediaStore.MediaColumns.HEIGHT)
                val mediaTypeColumn = it.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)
                val mimeTypeColumn = it.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                val sizeColumn = it.getColumnIndex(MediaStore.MediaColumns.SIZE)
                val dateModifiedColumn = it.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED)
                val bucketIdColumn = it.getColumnIndex(MediaStore.MediaColumns.BUCKET_ID)
                val durationColumn = it.getColumnIndex(MediaStore.MediaColumns.DURATION)
                val bitrateColumn = it.getColumnIndex(MediaStore.MediaColumns.BITRATE)

                while (it.moveToNext()) {
                    // A bucketId of "-1" means no bucket filter. The filter is also skipped if the
                    // bucket column is missing.
                    if (album.bucketId != "-1" && bucketIdColumn > -1) {
                        val currentBucketId = it.getString(bucketIdColumn)
                        if (currentBucketId != album.bucketId) continue
                    }

                    val mediaType = if (mediaTypeColumn > -1) it.getInt(mediaTypeColumn) else 0
                    val localMediaType = when (mediaType) {
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> MediaType.IMG
                        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> MediaType.VIDEO
                        else -> continue
                    }

                    val duration = if (durationColumn > -1) it.getLong(durationColumn) else 0L
                    // Only videos are checked. With a limit of 60000, a 90000 ms video is skipped,
                    // while an image is kept whatever its duration value.
                    if (localMediaType == MediaType.VIDEO && durationLimit > 0 && duration > durationLimit) {
                        continue
                    }

                    val id = if (idColumn > -1) it.getLong(idColumn) else 0L
                    val width = if (widthColumn > -1) it.getInt(widthColumn) else 0
                    val height = if (heightColumn > -1) it.getInt(heightColumn) else 0
                    val size = if (sizeColumn > -1) it.getLong(sizeColumn) else 0L
                    val mimeType = if (mimeTypeColumn > -1) it.getString(mimeTypeColumn) ?: "" else ""
                    val bitrate = if (bitrateColumn > -1) it.getLong(bitrateColumn) else 0L
                    val timestamp = if (dateModifiedColumn > -1) it.getLong(dateModifiedColumn) else 0L

                    // The item URI is the Files content URI with the row id appended.
                    val itemUri = Uri.withAppendedPath(uri, id.toString())
                    items.add(timestamp to LocalMedia(itemUri, localMediaType, width, height, duration, bitrate, size, mimeType))
                }
            }

            // 按修改时间倒序手动排序
            if (items.size > 1) {
                // The sort is stable, so items with equal timestamps keep their cursor order.
                items.sortByDescending { it.first }
            }

            return items.map { it.second }
        } catch (e: Exception) {
            // Query failures are logged and rethrown, so load turns them into LoadResult.Error.
            LogUtils.eTag(TAG, "Android 10 query error: ${e.message}")
            throw e
        }
    }

    override fun getRefreshKey(state: PagingState<Int, LocalMedia>): Int? {
        // A null refresh key makes load start from page 0, which re-runs the full query.
        return null // Android 10 每次刷新都重新查询全量
    }
}
