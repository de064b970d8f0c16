/*
 * Builds a network-error retry prompt: an error text above a 100x40dp confirm button, centred in a
 * Column that takes the caller's modifier. Pressing the button only forwards to onRetry. The text,
 * button and button-label colours come from parameters that default to black, black and white.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerV

// 网络错误重试按钮
@Composable
fun CommonRetry(
    modifier: Modifier = Modifier,
    textColor: Color = Color.Black,
    btnColor: Color = Color.Black,
    btnTextColor: Color = Color.White,
    onRetry: () -> Unit
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(id = R.string.network_error),
            color = textColor,
            fontSize = 16.sp,
        )
        SpacerV(12.dp)
        // The caller's modifier applies only to the Column, so the button keeps its own fixed
        // size.
        CommonConfirmBtn(
            Modifier.size(width = 100.dp, height = 40.dp),
            content = "点击重试",
            enableColor = btnColor,
            enableFontColor = btnTextColor,
        ) {
            onRetry()
        }
    }
}
