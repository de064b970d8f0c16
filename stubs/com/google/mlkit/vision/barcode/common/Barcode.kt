// Stand-in for ML Kit's Barcode (ML Kit's decoder is a native library built only for Android): one
// code found in an image.
package com.google.mlkit.vision.barcode.common

class Barcode internal constructor(
    val format: Int,
    /** The code's content as encoded, or null when it can't be read as text. */
    val rawValue: String?,
) {
    companion object {
        const val FORMAT_QR_CODE = 256
    }
}
