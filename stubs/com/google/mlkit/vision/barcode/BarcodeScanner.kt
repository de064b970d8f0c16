// Stand-in for ML Kit's BarcodeScanner (ML Kit's decoder is a native library built only for
// Android): decodes the image's codes with the served ZXing library on a worker thread; as with
// ML Kit, listeners run on the main thread and an image without codes gives an empty list.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader
import java.io.Closeable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BarcodeScanner internal constructor(options: BarcodeScannerOptions) : Closeable {

    private val formats = options.formats.mapNotNull { FORMATS[it] }
    private var closed = false

    fun process(image: InputImage): Task<List<Barcode>> {
        if (closed) return Tasks.forException(IllegalStateException("the scanner is closed"))
        return Tasks.call(WORKER) { decode(image) }
    }

    private fun decode(image: InputImage): List<Barcode> {
        val source = PlanarYUVLuminanceSource(
            image.luminance, image.width, image.height, 0, 0, image.width, image.height, false
        )
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to formats.ifEmpty { FORMATS.values.toList() },
            DecodeHintType.TRY_HARDER to true,
        )
        val results = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(BinaryBitmap(HybridBinarizer(source)), hints)
        } catch (_: NotFoundException) {
            emptyArray()
        }
        return results.map { result -> Barcode(FORMATS.entries.first { it.value == result.barcodeFormat }.key, result.text) }
    }

    override fun close() {
        closed = true
    }

    private companion object {
        val FORMATS = mapOf(Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE)

        /** One worker shared by all scanners. */
        val WORKER: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "barcode-scanner").apply { isDaemon = true } }
    }
}
