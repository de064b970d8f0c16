/*
 * Builds the QR scanner screen as a black Box whose children are stacked in order: the camera
 * preview, shown only once camera permission is granted, then ScannerDecoration, then ScannerTools
 * with the two action callbacks. Scan results reach the caller through the remembered scanner
 * state, which calls onChange with the detected barcodes.
 */
package me.torvarex.app.ui.qrcode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.viewinterop.AndroidView
import com.google.mlkit.vision.barcode.common.Barcode
import me.torvarex.app.R

@Composable
fun QrCodeScanner(
    hasCameraPermission: Boolean,
    onChange: (List<Barcode>) -> Unit,
    myQrcode: () -> Unit,
    openGallery: () -> Unit,
) {
    // The state is created once with no remember keys, so it keeps the onChange passed on first
    // composition and ignores later ones.
    val state = rememberScannerState(onChange)
    Box(
        Modifier.background(colorResource(R.color.color_000000))
    ) {
        if (hasCameraPermission) {
            CameraView(state)
        }
        ScannerDecoration()
        ScannerTools(
            myQrcode,
            openGallery
        )
    }
}

@Composable
private fun CameraView(state: ScannerState) {
    // The factory returns the state's own PreviewView rather than creating a view, and update
    // calls updateCamera once the view is set up and again on each recomposition.
    AndroidView(
        factory = { state.previewView },
        modifier = Modifier.fillMaxSize(),
        update = { state.updateCamera() }
    )
}

/**
 * With permission false, CameraView is skipped, so the preview needs no camera.
 */
@Preview
@Composable
fun QrCodeScannerPreview() {
    QrCodeScanner(
        hasCameraPermission = false,
        onChange = { },
        myQrcode = { },
        openGallery = { },
    )
}
