/*
 * Runs a one-off ML Kit scan, limited to QR codes, on an image loaded from a Uri, and hands any
 * barcodes found to onChange.
 */
package me.torvarex.app.ui.qrcode

import android.content.Context
import android.net.Uri
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage

fun decodeBarcodeFromUri(
    context: Context,
    uri: Uri,
    onChange: (List<Barcode>) -> Unit
) {
    val image: InputImage = InputImage.fromFilePath(context, uri)
    val scanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )
    scanner.process(image)
        .addOnSuccessListener { barcodes ->
            onChange(barcodes)
        }
        .addOnFailureListener {
            it.printStackTrace()
        }
        .addOnCompleteListener {
            // A new scanner is built on each call, so it is closed once its task completes,
            // whether the scan succeeded or failed.
            scanner.close()
        }
}
