package me.torvarex.app.ui.common.components.timepicker

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import me.torvarex.app.ui.common.components.timepicker.core.SelectorProperties
import me.torvarex.app.ui.common.components.timepicker.core.WheelPickerDefaults

/**
 * 年、月、日三列滚轮选日期。
 *
 * @param startDate 初始选中的日期
 * @param rangeMinDate 可选日期的界限：晚于它的日期不能选，会被拉回到它（例如年满 18 周岁的那天）
 * @param rangeYear 年份列的范围
 * @param curtainRoundedCornerShape 整个滚轮区域的圆角，单位 dp
 * @param onSnappedDate 滚动停止后选中的日期
 */
@Composable
fun WheelDatePicker(
    modifier: Modifier = Modifier,
    startDate: LocalDate = LocalDate.now(),
    rangeMinDate: LocalDate? = null,
    rangeYear: IntRange,
    size: DpSize = DpSize(256.dp, 128.dp),
    rowCount: Int = 5,
    curtainRoundedCornerShape: Int = 0,
    textColor: Color = LocalContentColor.current,
    selectorProperties: SelectorProperties = WheelPickerDefaults.selectorProperties(),
    onSnappedDate: (snappedDate: LocalDate) -> Unit = {},
) = DateTimeWheels(
    modifier = modifier,
    startDateTime = startDate.atStartOfDay(),
    rangeYear = rangeYear,
    maxDateTime = rangeMinDate?.atStartOfDay(),
    showTime = false,
    hours = 0..23,
    size = size,
    rowCount = rowCount,
    clipShape = RoundedCornerShape(curtainRoundedCornerShape.dp),
    textColor = textColor,
    selectorProperties = selectorProperties,
    onSnapped = { onSnappedDate(it.toLocalDate()) },
)
