/*
 * Fills in DateTimeWheels with fixed choices for a date-time pick. It shows five columns starting
 * at the current minute, allows years from the current year onward, and sets no upper cap and no
 * clipping.
 */
package me.torvarex.app.ui.common.components.timepicker

import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import java.time.LocalDateTime
import me.torvarex.app.ui.common.components.timepicker.core.SelectorProperties
import me.torvarex.app.ui.common.components.timepicker.core.TimeFormat
import me.torvarex.app.ui.common.components.timepicker.core.WheelPickerDefaults

/** 日期时间滚轮从今年起可选的年数 */
private const val DATE_TIME_YEARS = 10

/**
 * 年、月、日、时、分五列滚轮选日期时间，初始为当前时间，年份从今年起往后 [DATE_TIME_YEARS] 年。
 *
 * @param timeFormat 小时列的制式
 * @param onSnappedDateTime 滚动停止后选中的日期时间（秒为 0）
 */
@Composable
fun WheelDateTimePicker(
    modifier: Modifier = Modifier,
    timeFormat: TimeFormat = TimeFormat.HOUR_24,
    size: DpSize = DpSize(256.dp, 128.dp),
    rowCount: Int = 5,
    textColor: Color = LocalContentColor.current,
    selectorProperties: SelectorProperties = WheelPickerDefaults.selectorProperties(),
    onSnappedDateTime: (snappedDateTime: LocalDateTime) -> Unit = {},
) {
    // Seconds and nanos are cleared, so the start value is one the minute column can show and
    // every reported value is a whole minute.
    val now = LocalDateTime.now().withSecond(0).withNano(0)
    // until excludes its end, so from year Y the range is Y to Y+9, which is ten years.
    DateTimeWheels(
        modifier = modifier,
        startDateTime = now,
        rangeYear = now.year until now.year + DATE_TIME_YEARS,
        maxDateTime = null,
        showTime = true,
        hours = when (timeFormat) {
            // The only format maps to 24 hour rows, so a row's index equals the hour.
            TimeFormat.HOUR_24 -> 0..23
        },
        size = size,
        rowCount = rowCount,
        clipShape = null,
        textColor = textColor,
        selectorProperties = selectorProperties,
        onSnapped = onSnappedDateTime,
    )
}
