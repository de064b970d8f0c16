/*
 * Keeps the state behind a barcode scanner. updateCamera fetches the camera provider
 * asynchronously and binds a back-camera preview into previewView, together with an analysis use
 * case that feeds frames to BarcodeAnalyzer on executor. scanPhoto decodes a chosen image instead,
 * and both paths report found barcodes through onChange. toggleFlashState drives the torch of the
 * bound camera. camera and binding are set inside the provider listener, which runs on the main
 * executor.
 */
package me.torvarex.app.ui.qrcode

import android.content.Context
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.mlkit.vision.barcode.common.Barcode
import java.util.concurrent.ExecutorService

/**
 * 扫码状态：后置摄像头预览绑定到 [lifecycleOwner]，每帧在 [executor] 上交给 ML Kit 识别，识别到码时回调 [onChange]。
 */
internal class ScannerStateImpl(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val executor: ExecutorService,
    private val onChange: (List<Barcode>) -> Unit,
) : ScannerState {

    /**
     * Compose state, so UI that reads isFlashOn recomposes when a toggle or a rebind changes it;
     * only this class can write it.
     */
    override var isFlashOn: Boolean by mutableStateOf(false)
        private set

    override val previewView: PreviewView = PreviewView(context)

    private var camera: Camera? = null

    // 绑定是异步的，绑定过程中重复调用 updateCamera 不再重复绑定
    private var binding = false

    /**
     * An empty result and a thrown exception both end in onFail, giving callers one failure path;
     * a non-empty list goes to onChange just like a live frame.
     */
    override fun scanPhoto(uri: Uri, onFail: () -> Unit) {
        // 图片无法读取时 decodeBarcodeFromUri 会直接抛出异常
        runCatching {
            decodeBarcodeFromUri(context, uri) { barcodes ->
                if (barcodes.isEmpty()) onFail() else onChange(barcodes)
            }
        }.onFailure { onFail() }
    }

    override fun updateCamera() {
        // A bound camera or a bind still in flight turns repeat calls into no-ops.
        if (camera != null || binding) return
        binding = true
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({
            // Cleared before the steps that can fail, so a failed provider fetch or bind lets a
            // later updateCamera try again.
            binding = false
            // If the future failed, nothing is bound and camera stays null.
            val provider = runCatching { providerFuture.get() }.getOrNull() ?: return@addListener
            val preview = Preview.Builder().build().also {
                it.setSurfaceProvider(previewView.surfaceProvider)
            }
            val analysis = ImageAnalysis.Builder()
                // 识别跟不上时只处理最新一帧
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
                .also {
                    it.setAnalyzer(executor, BarcodeAnalyzer { barcodes ->
                        // 没识别到码的帧不回调
                        if (barcodes.isNotEmpty()) onChange(barcodes)
                    })
                }
            camera = runCatching {
                // Drops use cases bound earlier to this provider before binding the new pair; a
                // failed bind is printed and leaves camera null, allowing a retry.
                provider.unbindAll()
                provider.bindToLifecycle(
                    lifecycleOwner,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    analysis
                )
            }.onFailure { it.printStackTrace() }.getOrNull()
            // 重新绑定后闪光灯是关的
            isFlashOn = false
        }, ContextCompat.getMainExecutor(context))
    }

    override fun toggleFlashState() {
        // With no bound camera or no flash unit the toggle is ignored and isFlashOn keeps its
        // value.
        val current = camera ?: return
        if (!current.cameraInfo.hasFlashUnit()) return
        isFlashOn = !isFlashOn
        current.cameraControl.enableTorch(isFlashOn)
    }
}
