/*
 * Draws a rounded confirm button whose background and text colours switch together on the enable
 * flag. The caller's handler is forwarded through the noRippleClick extension, which also receives
 * the same flag.
 */
package me.torvarex.app.ui.common.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import me.torvarex.app.common.ext.noRippleClick

/*
* 自定义确认按钮
* @param modifier
* @param content 文案
* @param enable 按钮是否可用
* @param fontSize 文字大小 默认16sp
* @param radius 圆角
* @param enableColor 按钮可用颜色
* @param disableColor 按钮禁用颜色
* @param enableFontColor 按钮可用文字颜色
* @param disableFontColor 按钮禁用文字颜色
* */
@Composable
fun CommonConfirmBtn(
    modifier: Modifier = Modifier,
    content: String,
    enable: Boolean = true,
    fontSize: TextUnit = 16.sp,
    radius: Dp = 24.dp,
    enableColor: Color = Color.Black,
    disableColor: Color = Color(0xFFD7D7D9),
    enableFontColor: Color = Color.White,
    disableFontColor: Color = Color.White,
    onClick: () -> Unit
) {
    // The caller's modifier comes first, so any size or padding it sets applies before the rounded
    // background is painted; for example, padding from the caller leaves that margin uncoloured.
    // With enable = false, the background takes disableColor and the text takes disableFontColor.
    Box(
        modifier = modifier
            .background(
                color = if (enable) enableColor else disableColor,
                shape = RoundedCornerShape(radius),
            )
            .noRippleClick(enable) {
                // The enable flag goes to noRippleClick, so whether a disabled button still
                // reaches onClick is decided by that extension, not by this function.
                onClick()
            },
        contentAlignment = Alignment.Center,
    ) {
        // The text is centred by the Box's contentAlignment; its weight is always SemiBold and
        // only its size is configurable.
        Text(
            text = content,
            color = if (enable) enableFontColor else disableFontColor,
            fontSize = fontSize,
            fontWeight = FontWeight.SemiBold
        )
    }
}
