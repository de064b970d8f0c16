/*
 * Wraps WheelPicker for plain string lists. It passes texts.size as the item count and draws each
 * wheel slot as a one-line Text with the given style and color. Position, size, row count,
 * selector look and the scroll-finished callback go to WheelPicker unchanged.
 */
package me.torvarex.app.ui.common.components.timepicker.core

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

/**
 * Each index the item lambda receives is read as texts[index], so it must lie in 0 until
 * texts.size. startIndex is passed on without being checked against that range.
 */
@Composable
fun WheelTextPicker(
    modifier: Modifier = Modifier,
    startIndex: Int = 0,
    size: DpSize = DpSize(128.dp, 128.dp),
    texts: List<String>,
    rowCount: Int,
    style: TextStyle = MaterialTheme.typography.titleMedium,
    color: Color = LocalContentColor.current,
    selectorProperties: SelectorProperties = WheelPickerDefaults.selectorProperties(),
    onScrollFinished: (snappedIndex: Int) -> Int? = { null },
) = WheelPicker(
    modifier = modifier,
    startIndex = startIndex,
    size = size,
    count = texts.size,
    rowCount = rowCount,
    selectorProperties = selectorProperties,
    onScrollFinished = onScrollFinished
) { index ->
    Text(
        text = texts[index],
        color = color,
        maxLines = 1,
        style = style,
    )
}
