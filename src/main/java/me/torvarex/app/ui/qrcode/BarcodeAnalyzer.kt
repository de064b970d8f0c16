/*
 * Feeds CameraX analysis frames to an ML Kit scanner limited to QR codes, and passes each frame's
 * detected barcodes to onChange. The frame is closed only when the scan task completes. Only then
 * can the camera deliver the next frame for analysis.
 */
package me.torvarex.app.ui.qrcode

import android.media.Image
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

class BarcodeAnalyzer(
    private val onChange: (List<Barcode>) -> Unit
) : ImageAnalysis.Analyzer {
    private val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )


    override fun analyze(imageProxy: ImageProxy) {
        val mediaImage: Image = imageProxy.image ?: return
        // The rotation degrees tell ML Kit how the frame is oriented relative to the display.
        val image = InputImage.fromMediaImage(
            mediaImage,
            imageProxy.imageInfo.rotationDegrees
        )
        scanner.process(image)
            .addOnSuccessListener { barcodes ->
                onChange(barcodes)
            }
            .addOnFailureListener {
                it.printStackTrace()
            }
            .addOnCompleteListener {
                // The complete listener runs after both success and failure, so the frame is
                // released either way.
                imageProxy.close()
            }
    }
}
