/*
 * Loads a LocalMedia item for Coil, with a request size taken from the options. Videos come back
 * as a ready bitmap in memory. Images come back as a byte stream that Coil decodes itself. The
 * nested Factory makes a fetcher only for content-scheme URIs. For a video, the thumbnail the
 * ContentResolver provides is tried first, then a frame taken from the file itself, and if both
 * fail the result is null.
 */
package me.torvarex.app.gallery.coil

import android.content.ContentResolver
import android.media.MediaMetadataRetriever
import android.util.Size
import coil3.ImageLoader
import coil3.asImage
import coil3.toCoilUri
import coil3.decode.ContentMetadata
import coil3.decode.DataSource
import coil3.decode.ImageSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.fetch.SourceFetchResult
import coil3.request.Options
import coil3.size.Dimension
import com.blankj.utilcode.util.LogUtils
import me.torvarex.app.gallery.bean.LocalMedia
import okio.buffer
import okio.source

class LocalMediaFetcher(private val data: LocalMedia, private val options: Options) : Fetcher {
    override suspend fun fetch(): FetchResult? {
        val uri = data.uri
        val context =options.context
        val contentResolver = context.contentResolver

        // A Pixels dimension gives its pixel count; any other dimension falls back to 300, so
        // Pixels(512) by an undefined height asks for 512x300.
        val requestWidth = if(options.size.width is Dimension.Pixels){(options.size.width as Dimension.Pixels).px}else{300}
        val requestHeight = if(options.size.height is Dimension.Pixels){(options.size.height as Dimension.Pixels).px}else{300}

        if (data.isVideo()) {
            var imageFetchResult:ImageFetchResult? = null
            try {
                // Any exception here, including a missing thumbnail, falls through to the
                // frame-extraction path below.
                val thumbNail = contentResolver.loadThumbnail(uri, Size(requestWidth, requestHeight), null)
                imageFetchResult = ImageFetchResult(thumbNail.asImage(), false, DataSource.MEMORY)
            }catch (e:Exception){
                e.printStackTrace()
                LogUtils.dTag("fansangg", "fetch: e = ${e.message}")
                // Thumbnail unavailable: decode a frame from the video instead
                try {
                    MediaMetadataRetriever().use { retriever ->
                        retriever.setDataSource(context, uri)
                        // The frame is scaled to fit within the requested width and height.
                        val bitmap = retriever.getScaledFrameAtTime(
                            -1L,
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC, requestWidth, requestHeight
                        )
                        // A null frame leaves imageFetchResult null.
                        if(bitmap!=null){
                            imageFetchResult = ImageFetchResult(bitmap.asImage(), false, DataSource.MEMORY)
                        }
                    }
                }catch (e:Exception){
                    LogUtils.dTag("fansangg", "fetch: e = ${e.message}")
                }
            }

            // Null when both the thumbnail and the frame attempts failed.
            return imageFetchResult
        } else if (data.isImage()) {
            // A null descriptor becomes an exception, so the load fails instead of returning an
            // empty result.
            val afd =
                contentResolver.openAssetFileDescriptor(uri, "r") ?: throw IllegalStateException(
                    "afd is null,uri = ${data.uri}"
                )
            val source = afd.createInputStream().source().buffer()
            // ContentMetadata keeps the URI and descriptor together with the stream that was
            // opened from that descriptor.
            val imageSource = ImageSource(
                source,
                options.fileSystem,
                ContentMetadata(uri.toCoilUri(), afd)
            )
            // The MIME type comes from the ContentResolver and may be null.
            return SourceFetchResult(
                imageSource,
                contentResolver.getType(uri), DataSource.DISK
            )
        } else {
            // Media that is neither video nor image yields null.
            return null
        }
    }

    class Factory : Fetcher.Factory<LocalMedia> {

        override fun create(data: LocalMedia, options: Options, imageLoader: ImageLoader): Fetcher? {
            // A non-content URI returns null, leaving the data to other registered fetchers.
            if (data.uri.scheme != ContentResolver.SCHEME_CONTENT) {
                return null
            }
            return LocalMediaFetcher(data, options)
        }
    }
}
