/*
 * Shows a bottom-sheet popup where the user picks a birthday on a wheel date picker and confirms
 * it. The dialog class builds a ComposeView and installs it as the popup's content. The composable
 * keeps the current pick as text state, updates it on each wheel change, and passes it out on
 * confirm. Both confirming and tapping the close icon dismiss the popup.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import me.torvarex.app.R
import me.torvarex.app.common.ext.formatMaxTwoDecimals
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg
import me.torvarex.app.ui.common.components.timepicker.WheelDatePicker
import me.torvarex.app.ui.common.components.timepicker.core.WheelPickerDefaults
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import me.torvarex.app.utils.rememberMutableStateOf

/**
 * selectedDate seeds both the wheel's start position and the confirmed value; selected receives
 * the picked text only when the user confirms.
 */
class BirthdayChooseDialog(context: Context, selectedDate: String, selected: (selected:String) -> Unit) :BottomSheetPopup(context) {
    init {
        // The content is set once at construction, so the popup always shows the selectedDate it
        // was created with.
        contentView = ComposeView(context).apply {
            setContent {
                // The caller's callback runs before dismiss(), so it receives the value while the
                // popup is still showing.
                BirthdayChooseContent(selectedDate, {
                    selected(it)
                    dismiss()
                }, { dismiss() })
            }
        }.inPopupWindow(context)
    }

    @Composable
    private fun BirthdayChooseContent(
        selectedDate: String,
        confirmClick: (birthday: String) -> Unit,
        dismiss: () -> Unit
    ) {
        // Holds the text that confirm will send; it starts as selectedDate, so confirming without
        // scrolling returns the original value unchanged.
        var birthday by rememberMutableStateOf(selectedDate)

        // Fixed 380dp height with only the top corners rounded, to suit a sheet rising from the
        // bottom.
        Box(modifier = Modifier.fillMaxWidth().height(380.dp).clip(
            RoundedCornerShape(
                topStart = 20.dp,
                topEnd = 20.dp
            )
        ).background(colorResource(R.color.white))) {
            CommonTopBg()

            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(modifier = Modifier.padding(top = 24.dp).fillMaxWidth()) {
                    Text("选择生日", modifier = Modifier.align(Alignment.Center),
                        fontSize = 16.sp,
                        color = colorResource(R.color.color_000000),
                        fontWeight = FontWeight(500)
                    )

                    // The empty contentDescription gives the close icon no spoken label.
                    Image(painter = painterResource(R.mipmap.ic_close), contentDescription = "", modifier = Modifier.padding(end = 16.dp).size(24.dp).align(Alignment.TopEnd).noRippleClick (click = dismiss))
                }

                // Both the passed rangeMinDate and the last wheel year come from today minus 18
                // years; the year wheel runs from 1970 up to that year.
                val startDate = LocalDate.now().minusYears(18)
                val endDateYear = LocalDate.now().minusYears(18).year
                val rangeYear = 1970..endDateYear
                // LocalDate.parse needs ISO yyyy-MM-dd text and throws on anything else, so
                // selectedDate must be in that form. Each wheel change is turned to text with
                // formatMaxTwoDecimals and stored in birthday.
                WheelDatePicker(modifier = Modifier.padding(top = 24.dp), startDate = LocalDate.parse(selectedDate), rangeMinDate = startDate, rangeYear = rangeYear, size = DpSize(354.dp , 202.dp), curtainRoundedCornerShape = 5, selectorProperties = WheelPickerDefaults.selectorProperties(
                    true,
                    shape = RoundedCornerShape(10.dp),
                    color = colorResource(R.color.color_time_picker_selector),
                    border = null),
                    textColor = colorResource(R.color.color_000000)
                ) { date ->
                    birthday = date.formatMaxTwoDecimals()
                }

                // The button is enabled only while birthday is non-empty; a tap hands the current
                // text to confirmClick.
                CommonConfirmBtn(modifier = Modifier.padding(top = 24.dp).padding(horizontal = 16.dp).fillMaxWidth().height(48.dp),
                    content = stringResource(R.string.confirm), enable = birthday.isNotEmpty()) {
                    confirmClick.invoke(birthday)
                }

            }
        }
    }

}
