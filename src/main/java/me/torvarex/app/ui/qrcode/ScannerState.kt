package me.torvarex.app.ui.qrcode

import android.net.Uri
import androidx.camera.view.PreviewView

interface ScannerState {
    val isFlashOn: Boolean
    /**
     * CameraView returns this same view from its AndroidView factory.
     */
    val previewView: PreviewView
    fun scanPhoto(uri: Uri, onFail: () -> Unit)

    /**
     * 更新相机
     */
    fun updateCamera()

    /**
     * 开关闪光灯
     */
    fun toggleFlashState()
}
