// Stand-in for ML Kit's BarcodeScanning (ML Kit's decoder is a native library built only for
// Android): hands out scanners that decode with the served ZXing library.
package com.google.mlkit.vision.barcode

object BarcodeScanning {
    @JvmStatic
    fun getClient(options: BarcodeScannerOptions): BarcodeScanner = BarcodeScanner(options)
}
