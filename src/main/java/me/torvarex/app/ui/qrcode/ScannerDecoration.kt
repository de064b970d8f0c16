/*
 * Draws the overlay for a QR code scanning screen: a centered square frame with a scan line
 * sliding down it, a hint text beneath the frame, and a bottom row of two tappable shortcuts.
 * ScannerDecoration passes its BoxWithConstraints scope to ScanningAnimation, so the line's offset
 * is computed from the frame's measured height. ScannerTools is a BoxScope extension, so it must
 * be called inside a Box, where it aligns itself to the bottom; the caller supplies both click
 * callbacks.
 */
package me.torvarex.app.ui.qrcode

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.constraintlayout.compose.ConstraintLayout
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick

@Composable
fun ScannerDecoration() {
    ConstraintLayout(Modifier.fillMaxSize()) {
        // These references let the hint text be placed relative to the frame, not only to the
        // parent.
        val (box, text) = createRefs()
        // The frame is 57% of the parent width, and aspectRatio(1f) makes its height equal to that
        // width; for example, a 360dp-wide screen gives a frame of about 205dp square.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth(0.57f)
                .aspectRatio(1f)
                .constrainAs(box) {
                    centerTo(parent)
                }
        ) {
            // Passing this scope gives ScanningAnimation the frame's maxHeight.
            ScanningAnimation(this)
        }
        Text(
            "请将二维码对准扫码框中心", Modifier
                .constrainAs(text) {
                    // The hint is 50dp below the frame's bottom edge, so it follows the frame if
                    // the frame's size changes.
                    top.linkTo(box.bottom, 50.dp)
                    centerHorizontallyTo(parent)
                },
            colorResource(R.color.color_FFFFFF), fontSize = 12.sp
        )
    }
}

@Composable
internal fun ScanningAnimation(scope: BoxWithConstraintsScope) {
    val state = rememberInfiniteTransition("")
    // The value rises linearly from 0 to 0.6 over 2000 ms, then restarts at 0; at 1000 ms it is
    // 0.3, which with a 205dp frame offsets the line by about 61.5dp.
    val anim = state.animateFloat(0f, 0.6f, infiniteRepeatable(tween(2000, easing = LinearEasing)), label = "QrCodeScanningAnimation")
    // The offset moves the line only where it is drawn, so the line's top travels through the
    // upper 60% of the frame without changing the layout.
    Column(
        Modifier
            .fillMaxWidth()
            .offset(0.dp, scope.maxHeight * anim.value),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 扫描线的阴影
        Image(painterResource(R.mipmap.ic_qrcode_line_shadow), "")
        // 扫描线
        Image(painterResource(R.mipmap.ic_qrcode_line), "")
    }
}

@Composable
fun BoxScope.ScannerTools(myQrCode: () -> Unit, openGallery: () -> Unit) {
    // The row is lifted 132dp above the bottom edge, and SpaceAround gives each shortcut equal
    // space on both sides.
    Row(
        Modifier
            .fillMaxWidth()
            .align(Alignment.BottomCenter)
            .offset(y = (-132).dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top
    ) {
        // The whole column, icon and label, forwards taps to myQrCode.
        Column(
            modifier = Modifier.noRippleClick(click = myQrCode),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_qrcode_myqrcode),
                contentDescription = "",
                modifier = Modifier.size(46.dp)
            )
            SpacerV(10.dp)
            Text("我的二维码", color = colorResource(R.color.color_FFFFFF), fontSize = 12.sp)
        }
        // Taps anywhere on this column go to openGallery.
        Column(
            modifier = Modifier.noRippleClick(click = openGallery),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.mipmap.ic_qrcode_gallery),
                contentDescription = "",
                modifier = Modifier.size(46.dp)
            )
            SpacerV(10.dp)
            Text("相册", color = colorResource(R.color.color_FFFFFF), fontSize = 12.sp)
        }
    }
}
