// Stand-in for ML Kit's BarcodeScannerOptions (ML Kit's decoder is a native library built only for
// Android): which formats a scanner looks for.
package com.google.mlkit.vision.barcode

class BarcodeScannerOptions private constructor(internal val formats: Set<Int>) {
    class Builder {
        private var formats = emptySet<Int>()

        fun setBarcodeFormats(format: Int, vararg moreFormats: Int): Builder = apply {
            formats = setOf(format) + moreFormats.toSet()
        }

        fun build() = BarcodeScannerOptions(formats)
    }
}
