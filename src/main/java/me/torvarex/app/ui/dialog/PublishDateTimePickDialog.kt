/*
 * Offers a two-step date and time picker in a bottom sheet and returns a start and an end as epoch
 * milliseconds. One wheel picker serves both steps. Each snap records the chosen moment, the first
 * confirm stores it as the start, and the second confirm stores it as the end and checks it. The
 * title and button label switch from the start step to the end step once a start is set. Only an
 * end strictly after the start is delivered, after which the class calls the caller's callback and
 * dismisses the sheet.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.ZoneId
import me.torvarex.app.R
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg
import me.torvarex.app.ui.common.components.timepicker.WheelDateTimePicker
import me.torvarex.app.ui.common.components.timepicker.core.TimeFormat
import me.torvarex.app.ui.common.components.timepicker.core.WheelPickerDefaults
import me.torvarex.app.utils.rememberMutableStateOf

/**
 * confirm receives (start, end) in epoch milliseconds with start less than end. Closing the sheet
 * from the content does not call it.
 */
class PublishDateTimePickDialog(
    context: Context,
    private val confirm: (Pair<Long, Long>) -> Unit,
) : BottomSheetPopup(context) {
    init {
        val composeView = ComposeView(context).apply {
            setContent {
                DateTimePickContent(dismiss = { dismiss() }) {
                    confirm(it)
                    dismiss()
                }
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }
}

@Composable
fun DateTimePickContent(
    dismiss: () -> Unit,
    confirm: (Pair<Long, Long>) -> Unit
) {
    // -1 marks a time as not yet set, and the check startTime < 0 selects the first step's title
    // and button label.
    var startTime by rememberMutableStateOf(-1L)
    var endTime by rememberMutableStateOf(-1L)
    // Holds the last snapped value and stays -1 until the picker reports a snap. Confirming in the
    // first step before any snap therefore stores -1, and the sheet stays on the first step.
    var pickedTime by rememberMutableStateOf(-1L)
    Box(
        Modifier
            .fillMaxHeight(0.44f)
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp))
            .background(colorResource(R.color.white))
    ) {
        CommonTopBg()
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth()
            ) {
                Text(
                    text = stringResource(if (startTime < 0) R.string.date_time_pick_start_time else R.string.date_time_pick_end_time),
                    modifier = Modifier.align(Alignment.Center),
                    color = colorResource(R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500
                )
                Image(
                    painter = painterResource(R.mipmap.ic_close),
                    contentDescription = "",
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .size(24.dp)
                        .align(Alignment.TopEnd)
                        .noRippleClick {
                            dismiss()
                        }
                )
            }
            val backgroundColor = colorResource(R.color.color_000000)
            // The snapped date-time is read in the device's default zone and converted to epoch
            // milliseconds. The picker is not reset between the two steps.
            WheelDateTimePicker(
                modifier = Modifier.padding(top = 24.dp),
                timeFormat = TimeFormat.HOUR_24,
                size = DpSize(354.dp, 202.dp),
                rowCount = 5,
                textColor = backgroundColor,
                selectorProperties = WheelPickerDefaults.selectorProperties(
                    enabled = true,
                    shape = RoundedCornerShape(10.dp),
                    color = colorResource(R.color.color_time_picker_selector),
                    border = null
                ),
                onSnappedDateTime = {
                    pickedTime = it.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                },
            )
            CommonConfirmBtn(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(48.dp),
                content = stringResource(if (startTime < 0) R.string.next_step else R.string.confirm),
                onClick = {
                    // The first confirmation stores the start time, the second one the end time
                    if (startTime < 0) {
                        // pickedTime is not cleared here. Pressing confirm again without moving
                        // the wheel therefore makes endTime equal startTime, which triggers the
                        // toast below.
                        startTime = pickedTime
                    } else {
                        endTime = pickedTime
                        // Equal times are rejected as well. Example: start 10:00 and end 10:00 →
                        // toast, and the sheet stays open on the end step. The user can move the
                        // wheel and confirm again, but the start cannot be changed without closing
                        // the sheet.
                        if (startTime >= endTime) {
                            singleToast("开始时间必须小于结束时间")
                        } else {
                            confirm(startTime to endTime)
                        }
                    }
                }
            )
        }
    }
}
