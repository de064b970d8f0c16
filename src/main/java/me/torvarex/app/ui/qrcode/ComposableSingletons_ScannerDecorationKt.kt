/*
 * Holds the scanner overlay content as one shared composable lambda. It draws the border image
 * stretched to fill the box, then ScanningAnimation on top of it. ScanningAnimation receives the
 * same BoxWithConstraintsScope that this lambda is given.
 */
package me.torvarex.app.ui.qrcode

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import me.torvarex.app.R

object ComposableSingletons_ScannerDecorationKt {

    // Scanner frame border with the scanning line animated on top
    internal val decorationContent: @Composable (BoxWithConstraintsScope) -> Unit =
        { scope ->
            Image(
                painter = painterResource(R.mipmap.ic_qrcode_border),
                contentDescription = "",
                modifier = Modifier.fillMaxSize()
            )
            ScanningAnimation(scope)
        }
}
