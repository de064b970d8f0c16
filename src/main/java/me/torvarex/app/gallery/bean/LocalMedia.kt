package me.torvarex.app.gallery.bean

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.TypeAdapter
import com.google.gson.annotations.JsonAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.File

/**
 * An image or video picked from MediaStore (a `content:` [uri]) or made from a local file (a
 * `file:` [uri]). [cachePath] is the app-cache copy written by the sandbox copy or compression.
 * Width, height, duration (ms) and bitrate are null when unknown.
 *
 * Equality and hash use [uri] only, so an item still matches its copies with other paths or sizes.
 * Parcelable for intents; [uri] is stored as its string in Gson JSON.
 */
data class LocalMedia(
    @field:JsonAdapter(UriJsonAdapter::class)
    val uri: Uri,
    val mediaType: MediaType,
    val width: Int?,
    val height: Int?,
    val duration: Long?,
    val bitrate: Long?,
    val size: Long,
    val mimeType: String?,
    val cachePath: String? = null,
) : Parcelable {

    /**
     * [cachePath] if set, else the path of a `file:` [uri]; null for a MediaStore item not yet
     * copied. Stored rather than computed so callers can smart-cast it after a null check.
     */
    val availablePath: String? =
        cachePath ?: uri.takeIf { it.scheme == ContentResolver.SCHEME_FILE }?.path

    fun isImage(): Boolean = mediaType == MediaType.IMG

    fun isVideo(): Boolean = mediaType == MediaType.VIDEO

    override fun equals(other: Any?): Boolean = other is LocalMedia && other.uri == uri

    override fun hashCode(): Int = uri.hashCode()

    override fun describeContents() = 0

    /** Field order must match createFromParcel in [CREATOR]. */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        Uri.writeToParcel(dest, uri)
        dest.writeString(mediaType.name)
        dest.writeValue(width)
        dest.writeValue(height)
        dest.writeValue(duration)
        dest.writeValue(bitrate)
        dest.writeLong(size)
        dest.writeString(mimeType)
        dest.writeString(cachePath)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LocalMedia> {
            @Suppress("DEPRECATION")
            override fun createFromParcel(parcel: Parcel) = LocalMedia(
                uri = Uri.CREATOR.createFromParcel(parcel),
                mediaType = MediaType.valueOf(parcel.readString()!!),
                width = parcel.readValue(null) as Int?,
                height = parcel.readValue(null) as Int?,
                duration = parcel.readValue(null) as Long?,
                bitrate = parcel.readValue(null) as Long?,
                size = parcel.readLong(),
                mimeType = parcel.readString(),
                cachePath = parcel.readString(),
            )

            override fun newArray(size: Int): Array<LocalMedia?> = arrayOfNulls(size)
        }

        /**
         * Builds a media for the file at [path], with a `file:` uri, read as an image first and
         * then as a video. Returns null if the file is missing or is neither.
         */
        fun createFromLocalFile(path: String): LocalMedia? {
            val file = File(path)
            if (!file.isFile) return null
            val uri = Uri.fromFile(file)

            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                return LocalMedia(
                    uri = uri,
                    mediaType = MediaType.IMG,
                    width = bounds.outWidth,
                    height = bounds.outHeight,
                    duration = null,
                    bitrate = null,
                    size = file.length(),
                    mimeType = bounds.outMimeType,
                )
            }

            val retriever = MediaMetadataRetriever()
            return try {
                retriever.setDataSource(path)
                if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO) != "yes") {
                    null
                } else {
                    fun read(key: Int) = retriever.extractMetadata(key)
                    LocalMedia(
                        uri = uri,
                        mediaType = MediaType.VIDEO,
                        width = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull(),
                        height = read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull(),
                        duration = read(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull(),
                        bitrate = read(MediaMetadataRetriever.METADATA_KEY_BITRATE)?.toLongOrNull(),
                        size = file.length(),
                        mimeType = read(MediaMetadataRetriever.METADATA_KEY_MIMETYPE),
                    )
                }
            } catch (e: RuntimeException) {
                null
            } finally {
                retriever.release()
            }
        }
    }

    /** Gson form of [uri]: the uri string, since Gson cannot build an abstract [Uri]. */
    private class UriJsonAdapter : TypeAdapter<Uri>() {
        override fun write(out: JsonWriter, value: Uri) {
            out.value(value.toString())
        }

        override fun read(input: JsonReader): Uri = Uri.parse(input.nextString())
    }
}
