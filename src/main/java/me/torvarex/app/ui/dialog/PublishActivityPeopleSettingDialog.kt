/*
 * Shows a bottom sheet where the user either types a participant count or marks it unlimited, and
 * hands both values back. The class puts the composable in a ComposeView, wraps it with
 * inPopupWindow and sets it as the sheet's content. The composable keeps its own edit state,
 * seeded from the constructor values. Each edit must pass a regex before it reaches state, and the
 * unlimited toggle both clears the count and drives focus through a LaunchedEffect. The confirm
 * button or the keyboard's Done key reports the pair, and the class then calls the caller's
 * callback and dismisses the sheet.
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
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.calculateBottomPaddingWithFallback
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.common.components.CommonConfirmBtn
import me.torvarex.app.ui.common.components.CommonTopBg

/**
 * The constructor values only seed the sheet's starting state. confirm receives the unlimited flag
 * and the count string, and the count is empty whenever the user switched unlimited on inside the
 * sheet. The close icon dismisses without calling confirm.
 */
class PublishActivityPeopleSettingDialog(
    context: Context,
    private val unlimited: Boolean,
    private val count: String,
    private val confirm: (Boolean, String) -> Unit
) : BottomSheetPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                // The caller's confirm runs first and the sheet then dismisses itself, so callers
                // do not need to close it.
                ActivityPeopleSettingContent(
                    isUnlimited = unlimited,
                    count = count,
                    dismiss = { dismiss() },
                    confirm = { u, peopleCount ->
                        confirm(u, peopleCount)
                        dismiss()
                    }
                )
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }

}

/**
 * Renders the sheet body and owns its edit state. dismiss is used only by the close icon. confirm
 * fires only when unlimited is on or the count is non-empty.
 */
@Composable
fun ActivityPeopleSettingContent(
    isUnlimited: Boolean,
    count: String,
    dismiss: () -> Unit,
    confirm: (unlimited: Boolean, person: String) -> Unit
) {
    // remember has no key, so after the first composition, changes to the count or isUnlimited
    // arguments do not reset what the user is editing.
    val countValue = remember {
        mutableStateOf(count)
    }
    val unlimitedValue = remember {
        mutableStateOf(isUnlimited)
    }
    // Empty, or a positive number of up to six digits without a leading zero
    val pattern = Regex("^$|^[1-9]\\d{0,5}$")
    val focusRequest = remember { FocusRequester() }
    // The navigation bar inset is read here and passed through calculateBottomPaddingWithFallback,
    // and 12dp is added to the result for the sheet's bottom padding.
    val paddingValues = WindowInsets.navigationBars.asPaddingValues()
    // The effect is keyed on the unlimited flag. It gives the field focus on first composition
    // when unlimited is false and again each time the toggle turns it back off, and
    // showKeyboardOnFocus then raises the keyboard.
    LaunchedEffect(unlimitedValue.value) {
        if (!unlimitedValue.value)
            focusRequest.requestFocus()
    }
    // imePadding is applied after the bottom padding and adds the keyboard's height, which lifts
    // the whole sheet above the keyboard while the count field is being edited.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(
                shape =
                    RoundedCornerShape(topStart = 20.dp, topEnd = 20.dp)
            )
            .background(colorResource(R.color.white))
            .padding(bottom = paddingValues.calculateBottomPaddingWithFallback() + 12.dp)
            .imePadding()
    ) {
        CommonTopBg()
        Column(Modifier.fillMaxWidth()) {
            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
            ) {
                Text(
                    text = stringResource(R.string.publish_activity_person_count),
                    color = colorResource(R.color.color_000000),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W500,
                    modifier = Modifier
                        .align(Alignment.Center)
                )
                // Closing only dismisses the sheet, and nothing typed is reported.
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
            SpacerV(36.dp)
            Row(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(R.string.publish_custom_people_count),
                    color = colorResource(R.color.color_333333),
                    fontSize = 14.sp
                )
                Box(Modifier) {
                    // The hint shares a Box with the field, so it shows behind the empty field and
                    // disappears once a digit is entered.
                    if (countValue.value.isEmpty()) {
                        Text(
                            text = stringResource(R.string.publish_activity_person_hint),
                            color = colorResource(R.color.color_888888),
                            fontSize = 14.sp,
                            modifier = Modifier.align(Alignment.CenterEnd)
                        )
                    }
                    // The field is disabled while unlimited is on, so the cleared count cannot be
                    // retyped until the toggle is switched off.
                    BasicTextField(
                        value = countValue.value,
                        onValueChange = {
                            if (pattern.matches(it)) {
                                // Edits that fail the pattern are dropped and the field keeps its
                                // previous text. Typing a seventh digit after "123456", or a first
                                // "0", changes nothing, so zero can never be entered. Deleting
                                // back to "" is allowed.
                                countValue.value = it
                            }
                        },
                        modifier = Modifier
                            .width(200.dp)
                            .focusRequester(focusRequest),
                        enabled = !unlimitedValue.value,
                        textStyle = LocalTextStyle.current.copy(
                            color = colorResource(R.color.color_333333),
                            fontSize = 14.sp,
                            textAlign = TextAlign.End
                        ),
                        keyboardOptions = KeyboardOptions.Default.copy(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Done,
                            showKeyboardOnFocus = true,
                        ),
                        keyboardActions = KeyboardActions(
                            onDone = {
                                if (unlimitedValue.value || countValue.value.isNotEmpty()) {
                                    // The Done key checks the same condition that enables the
                                    // confirm button, so with unlimited off and an empty count,
                                    // Done does nothing.
                                    confirm(unlimitedValue.value, countValue.value)
                                }
                            }
                        ),
                        singleLine = true,
                        maxLines = 1
                    )
                }
            }
            SpacerV(20.dp)
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 24.dp),
                thickness = 1.dp,
                color = colorResource(R.color.color_ECECEC)
            )
            SpacerV(13.dp)
            Row(
                modifier = Modifier
                    .padding(end = 24.dp)
                    .align(Alignment.End)
                    .noRippleClick {
                        // Turning unlimited on clears the count, so confirm reports unlimited with
                        // an empty string. Turning it off leaves the count empty, and the
                        // LaunchedEffect refocuses the field. Example: unlimited off with "20",
                        // tap → unlimited true and count "", button enabled; tap again → unlimited
                        // false and count "", button disabled until a digit is typed.
                        unlimitedValue.value = !unlimitedValue.value
                        if (unlimitedValue.value) {
                            countValue.value = ""
                        }
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Image(
                    painter = painterResource(
                        if (unlimitedValue.value) R.mipmap.ic_publish_selected else R.mipmap.ic_publish_unselect
                    ),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                )
                SpacerH(8.dp)
                Text(
                    text = stringResource(R.string.publish_activity_unlimited_person),
                    color = colorResource(R.color.color_555555),
                    fontSize = 12.sp
                )
            }
            SpacerV(32.dp)
            // The button is enabled when unlimited is on or any count is typed. A typed count is
            // always at least 1 because the pattern blocks leading zeros.
            CommonConfirmBtn(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
                    .height(48.dp),
                content = stringResource(R.string.confirm),
                enable = unlimitedValue.value || countValue.value.isNotEmpty()
            ) {
                confirm(unlimitedValue.value, countValue.value)
            }
        }
    }
}
