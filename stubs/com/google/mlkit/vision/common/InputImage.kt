// Stand-in for ML Kit's InputImage (ML Kit's decoder is a native library built only for Android):
// an image to scan, kept as the luminance (brightness) of each pixel, which is what the decoder reads.
package com.google.mlkit.vision.common

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.Image
import android.net.Uri
import java.io.IOException

class InputImage private constructor(
    val width: Int,
    val height: Int,
    /** One byte of brightness per pixel, row by row. */
    internal val luminance: ByteArray,
    val rotationDegrees: Int,
) {
    companion object {
        /** Reads and decodes the image at [uri]; throws IOException when it can't be read as an image. */
        @JvmStatic
        @Throws(IOException::class)
        fun fromFilePath(context: Context, uri: Uri): InputImage {
            val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("can't decode an image from $uri")
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val luminance = ByteArray(pixels.size) { i ->
                val c = pixels[i]
                ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
            }
            return InputImage(bitmap.width, bitmap.height, luminance, 0)
        }

        /** A camera frame in YUV_420_888: its Y plane is the brightness of each pixel. */
        @JvmStatic
        fun fromMediaImage(image: Image, rotationDegrees: Int): InputImage {
            val plane = image.planes[0]
            val buffer = plane.buffer.duplicate()
            val width = image.width
            val height = image.height
            val luminance = ByteArray(width * height)
            for (y in 0 until height) {
                for (x in 0 until width) {
                    luminance[y * width + x] = buffer.get(y * plane.rowStride + x * plane.pixelStride)
                }
            }
            return InputImage(width, height, luminance, rotationDegrees)
        }
    }
}
