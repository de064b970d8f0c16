package me.torvarex.app.ui.common.components.timepicker.core

import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

/**
 * 滚轮中间选中行的背景框。enabled 为 false 时不绘制，shape、color 和 border 都不起作用。
 */
@Immutable
data class SelectorProperties(
    val enabled: Boolean,
    val shape: Shape,
    val color: Color,
    val border: BorderStroke?,
)
