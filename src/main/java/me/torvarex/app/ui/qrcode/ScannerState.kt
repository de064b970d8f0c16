/*
 * Declares the scanner state the screen works with: the preview view, the flash flag, photo
 * scanning, camera updates and flash toggling. rememberScannerState builds the implementation from
 * the current context, lifecycle owner and a single-thread executor whose lifetime is tied to the
 * composition.
 */
package me.torvarex.app.ui.qrcode

import android.net.Uri
import androidx.camera.view.PreviewView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.mlkit.vision.barcode.common.Barcode
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

interface ScannerState {
    val isFlashOn: Boolean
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

/**
 * 创建扫码状态对象。
 *
 * `onChange` 拿到扫到的码后由调用方决定后续处理。
 */
@Composable
fun rememberScannerState(onChange: (List<Barcode>) -> Unit): ScannerState {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val executor = rememberSingleThreadExecutor()
    // Without keys this instance lives for the whole composition, so later changes to the context,
    // lifecycle owner or onChange are not picked up.
    return remember {
        ScannerStateImpl(context, lifecycleOwner, executor, onChange)
    }
}

@Composable
fun rememberSingleThreadExecutor(): ExecutorService {
    val executor = remember { Executors.newSingleThreadExecutor() }
    // The effect runs once and shuts the executor down when the composable leaves the composition;
    // tasks already queued still run, but new submissions are rejected.
    DisposableEffect(Unit) { onDispose { executor.shutdown() } }
    return executor
}
