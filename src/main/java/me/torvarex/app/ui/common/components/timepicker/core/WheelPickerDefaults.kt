/*
 * Builds the default SelectorProperties for the wheel pickers from the current Material theme.
 */
package me.torvarex.app.ui.common.components.timepicker.core

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * selectorProperties reads MaterialTheme, so it must be called during composition. Its colours
 * follow the theme in effect at that point, and any argument can be overridden.
 */
object WheelPickerDefaults {

    /**
     * 选中行背景框的默认样式取自当前主题：半透明的 surface 色加一圈 primary 色描边。
     */
    @Composable
    fun selectorProperties(
        enabled: Boolean = true,
        shape: Shape = RoundedCornerShape(16.dp),
        color: Color = MaterialTheme.colorScheme.surface.copy(alpha = 0.7f),
        border: BorderStroke? = BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
    ): SelectorProperties = SelectorProperties(
        enabled = enabled,
        shape = shape,
        color = color,
        border = border,
    )
}
