/*
 * Hosts the scanner screen in an activity. It reads an optional URL extra, asks for camera
 * permission and flips a Compose flag so the preview appears once granted. Live scans and a
 * picture picked from the gallery both go through onResult, which posts the first raw value as a
 * one-shot bus event and closes the activity, or shows a toast when nothing was read. The "my QR
 * code" action opens the URL extra as a web page, or just finishes when none was given.
 */
package me.torvarex.app.ui.qrcode

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.google.mlkit.vision.barcode.common.Barcode
import com.hjq.permissions.permission.PermissionLists
import me.torvarex.app.R
import me.torvarex.app.bus.AppBus
import me.torvarex.app.bus.events.QrCodeResultEvent
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.gallery.Gallery
import me.torvarex.app.navigation.WebNav
import me.torvarex.app.navigation.proxy.NavTask
import me.torvarex.app.ui.base.BaseActivity
import me.torvarex.app.ui.common.components.AppScreen
import me.torvarex.app.utils.PermissionHelper
import me.torvarex.app.utils.UrlBuilder

class QrCodeScannerActivity : BaseActivity() {

    /**
     * Held in Compose state so that setting it from the permission callback recomposes the screen
     * and adds the camera view.
     */
    private var hasCameraPermission by mutableStateOf(false)
    private var myQrCodeUrl: String = ""

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        // A missing extra becomes an empty string, which the my-QR-code action treats as "no page
        // to open".
        myQrCodeUrl = intent.getStringExtra("myQrCodeUrl").orEmpty()
    }

    override fun initContentView() = setContent {
        AppScreen(
            title = "扫描二维码",
            navigationIconColor = colorResource(R.color.color_FFFFFF),
            onBackClick = { finish() },
        ) { paddingValues ->
            QrCodeScanner(
                hasCameraPermission = hasCameraPermission,
                onChange = this::onResult,
                myQrcode = {
                    if (myQrCodeUrl.isEmpty()) {
                        // With no URL there is nothing to show, so the action only closes the
                        // screen.
                        finish()
                        return@QrCodeScanner
                    }
                    NavTask(WebNav::class.java).context(this).create()
                        .web(UrlBuilder.dynamic().path(myQrCodeUrl).build())
                },
                openGallery = {
                    Gallery.create(this).single().forResult { selected ->
                        val medium = selected.firstOrNull() ?: return@forResult
                        // Only the first selected item is decoded, and its result goes through the
                        // same onResult path as live scans; an empty selection returns without
                        // doing anything.
                        decodeBarcodeFromUri(this, medium.uri) { barcode -> onResult(barcode) }
                    }
                }
            )
        }
    }

    private fun onResult(data: List<Barcode>) {
        // Only the first barcode counts: for [null, "abc"] the result is null and the toast is
        // shown even though a later barcode has a value; an empty list also gives null.
        val code = data.map { it.rawValue }.firstOrNull()
        code ?: return singleToast("识别二维码失败")
        // The event is posted before finish so the caller receives the result as this screen
        // closes.
        AppBus.postOneShot(QrCodeResultEvent(code))
        finish()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // The flag is set only inside the callback, so until the helper calls it the screen shows
        // the decoration and tools without a preview.
        PermissionHelper.requestRuntimePermission(this, PermissionLists.getCameraPermission()) {
            hasCameraPermission = true
        }
    }
}
