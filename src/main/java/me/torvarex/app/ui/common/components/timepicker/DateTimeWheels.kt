/*
 * Lays out year, month and day columns, plus hour and minute when showTime is set, and keeps one
 * shared LocalDateTime as the selection. Each column's settle handler builds a new value from the
 * current selection and passes it to select, which clamps it with clampDateTime, stores it and
 * reports it. When a clamp changes the value, revision is bumped and every column restarts from
 * the stored value. One selector box drawn behind the row replaces the columns' own boxes.
 */
package me.torvarex.app.ui.common.components.timepicker

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.DpSize
import java.time.LocalDateTime
import java.time.YearMonth
import me.torvarex.app.ui.common.components.timepicker.core.SelectorProperties
import me.torvarex.app.ui.common.components.timepicker.core.WheelTextPicker
import me.torvarex.app.ui.common.components.timepicker.core.Year

/**
 * 年、月、日（以及可选的时、分）几列滚轮并排，共用一个横跨整行的选中框。
 *
 * 选择结果落在 rangeYear 内且不晚于 maxDateTime；越界的选择会被拉回，相关的列一起跳到拉回后的值。
 */
@Composable
internal fun DateTimeWheels(
    modifier: Modifier,
    startDateTime: LocalDateTime,
    rangeYear: IntRange,
    maxDateTime: LocalDateTime?,
    showTime: Boolean,
    hours: IntRange,
    size: DpSize,
    rowCount: Int,
    clipShape: Shape?,
    textColor: Color,
    selectorProperties: SelectorProperties,
    onSnapped: (LocalDateTime) -> Unit,
) {
    // A row's index in years is its position, so years[index] turns a settled row back into a year
    // number.
    val years = remember(rangeYear) { rangeYear.mapIndexed { index, year -> Year("${year}年", year, index) } }
    // Set once, so later startDateTime values do not move it. Clamping here keeps the first
    // positions inside the range and the cap.
    var snapped by remember { mutableStateOf(clampDateTime(startDateTime, rangeYear, maxDateTime)) }
    // 选择被拉回时加一，让各列按新值重新定位
    var revision by remember { mutableIntStateOf(0) }
    // Scroll callbacks created in earlier compositions still reach the newest onSnapped through
    // this state.
    val currentOnSnapped by rememberUpdatedState(onSnapped)

    val columnCount = if (showTime) 5 else 3
    val columnSize = DpSize(size.width / columnCount, size.height)
    // Columns draw no selector box of their own; the single box below spans the full row.
    val columnSelector = selectorProperties.copy(enabled = false)

    fun select(wanted: LocalDateTime) {
        val clamped = clampDateTime(wanted, rangeYear, maxDateTime)
        // A clamp can change columns other than the one scrolled, for example when a cap also
        // moves the month and day, so every column is rebuilt on revision.
        if (clamped != wanted) revision++
        if (clamped != snapped) snapped = clamped
        // Reports on every call, even when the value is unchanged, and always passes the clamped
        // value.
        currentOnSnapped(clamped)
    }

    Box(
        modifier = modifier
            .size(size)
            .then(clipShape?.let { Modifier.clip(it) } ?: Modifier),
        contentAlignment = Alignment.Center
    ) {
        if (selectorProperties.enabled) {
            // One row tall and centred; for example, 128dp over 5 rows is 25.6dp. It is drawn
            // before the Row, so it sits under the text.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(size.height / rowCount.coerceAtLeast(1))
                    .background(selectorProperties.color, selectorProperties.shape)
                    .then(
                        selectorProperties.border?.let {
                            Modifier.border(it, selectorProperties.shape)
                        } ?: Modifier
                    )
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A new revision disposes every column and recreates it, so each one takes its
            // startIndex from the stored selection instead of keeping its scroll position.
            key(revision) {
                // 年
                WheelTextPicker(
                    startIndex = years.indexOfFirst { it.value == snapped.year }.coerceAtLeast(0),
                    size = columnSize,
                    texts = years.map { it.text },
                    rowCount = rowCount,
                    color = textColor,
                    selectorProperties = columnSelector,
                    onScrollFinished = { index ->
                        val year = years[index].value
                        select(snapped.withDayOfMonth(1).withYear(year)
                            .withDayOfMonth(snapped.dayOfMonth.coerceAtMost(YearMonth.of(year, snapped.month).lengthOfMonth())))
                        null
                    },
                )
                // 月
                WheelTextPicker(
                    startIndex = snapped.monthValue - 1,
                    size = columnSize,
                    texts = MONTH_TEXTS,
                    rowCount = rowCount,
                    color = textColor,
                    selectorProperties = columnSelector,
                    onScrollFinished = { index ->
                        val month = index + 1
                        select(snapped.withDayOfMonth(1).withMonth(month)
                            .withDayOfMonth(snapped.dayOfMonth.coerceAtMost(YearMonth.of(snapped.year, month).lengthOfMonth())))
                        null
                    },
                )
                // 日：天数随年月变化，天数变了就按新的天数重建这一列
                val daysInMonth = YearMonth.of(snapped.year, snapped.month).lengthOfMonth()
                // Year and month picks first move to day 1, then set the field, then restore the
                // old day capped at the new month's length. For example, day 31 with February
                // picked in a non-leap year becomes day 28, which also changes this key from 31 to
                // 28.
                key(daysInMonth) {
                    WheelTextPicker(
                        startIndex = snapped.dayOfMonth - 1,
                        size = columnSize,
                        texts = (1..daysInMonth).map { "${it}日" },
                        rowCount = rowCount,
                        color = textColor,
                        selectorProperties = columnSelector,
                        onScrollFinished = { index ->
                            select(snapped.withDayOfMonth((index + 1).coerceAtMost(daysInMonth)))
                            null
                        },
                    )
                }
                // Hour rows start at hours.first, so a row's index is the hour minus hours.first.
                // Minute rows run from 0 to 59, so a row's index equals the minute.
                if (showTime) {
                    // 时
                    WheelTextPicker(
                        startIndex = (snapped.hour - hours.first).coerceAtLeast(0),
                        size = columnSize,
                        texts = hours.map { "%02d时".format(it) },
                        rowCount = rowCount,
                        color = textColor,
                        selectorProperties = columnSelector,
                        onScrollFinished = { index ->
                            select(snapped.withHour(hours.first + index))
                            null
                        },
                    )
                    // 分
                    WheelTextPicker(
                        startIndex = snapped.minute,
                        size = columnSize,
                        texts = MINUTE_TEXTS,
                        rowCount = rowCount,
                        color = textColor,
                        selectorProperties = columnSelector,
                        onScrollFinished = { index ->
                            select(snapped.withMinute(index))
                            null
                        },
                    )
                }
            }
        }
    }
}

private val MONTH_TEXTS = (1..12).map { "${it}月" }

/**
 * Row i is minute i, padded to two digits, e.g. 05分.
 */
private val MINUTE_TEXTS = (0..59).map { "%02d分".format(it) }

/** 把时间收进 rangeYear 的年份内，并且不晚于 maxDateTime。 */
private fun clampDateTime(
    dateTime: LocalDateTime,
    rangeYear: IntRange,
    maxDateTime: LocalDateTime?,
): LocalDateTime {
    var result = dateTime
    if (!rangeYear.isEmpty()) {
        // An empty range skips both year checks. An early year jumps to the first minute of the
        // first allowed year, not to the same date in that year.
        if (result.year < rangeYear.first) {
            result = LocalDateTime.of(rangeYear.first, 1, 1, 0, 0)
        } else if (result.year > rangeYear.last) {
            // With years A..B, any time in a year after B becomes December 31 of B at 23:59.
            result = LocalDateTime.of(rangeYear.last, 12, 31, 23, 59)
        }
    }
    // The cap is checked last, so it wins over the year bounds.
    if (maxDateTime != null && result.isAfter(maxDateTime)) {
        result = maxDateTime
    }
    return result
}
