/*
 * Shows a one-line price input bar in a bottom sheet and returns the entered price as a string.
 * Two regexes split the work. A loose pattern filters each edit, so only prefixes of a possible
 * price can be typed. A strict pattern checks the whole value when the user presses Done or taps
 * the finish label. A valid price goes to the callback and the class then dismisses the sheet,
 * while an invalid one shows a toast and leaves the sheet open.
 */
package me.torvarex.app.ui.dialog

import android.content.Context
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.BottomSheetPopup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.common.ext.singleToast
import me.torvarex.app.utils.rememberMutableStateOf

/**
 * currentPrice seeds the field, and null is shown as empty. onConfirm receives only strings that
 * matched the strict pattern, and it is the only way the content itself dismisses the sheet.
 */
class PublishPriceInputDialog(
    context: Context,
    currentPrice: String?,
    onConfirm: (String) -> Unit
) : BottomSheetPopup(context) {

    init {
        val composeView = ComposeView(context).apply {
            setContent {
                PriceInputContent(
                    currentPrice = currentPrice,
                    onConfirm = { price ->
                        onConfirm(price)
                        dismiss()
                    }
                )
            }
        }
        setContentView(composeView.inPopupWindow(context))
    }

}

@Composable
fun PriceInputContent(
    currentPrice: String?,
    onConfirm: (String) -> Unit
) {
    // The starting text is not checked by either regex, so a seeded value is shown as given until
    // the user edits it.
    var price by rememberMutableStateOf(currentPrice ?: "")
    // Strict check for a final price between 0.01 and 100000000 with at most two decimals. "0.5",
    // "12.34" and "100000000.00" pass; "0", "0.00", "12." and "100000000.01" fail.
    val validRegex = remember { Regex(
        """^(?:100000000(?:\.0{1,2})?|0\.(?:0[1-9]|[1-9]\d?)|[1-9]\d{0,7}(?:\.\d{1,2})?)$"""
    )}

    // Loose check applied to each edit. It accepts empty text and incomplete values such as "0",
    // "0." and "12." so typing can continue. It blocks "00", "01", a third decimal and any
    // nine-digit integer other than 100000000.
    val inputRegex = remember { Regex(
        """^(?:100000000(?:\.0{0,2})?|0(?:\.\d{0,2})?|[1-9]\d{0,7}(?:\.\d{0,2})?)?$"""
    )}


    val focusRequester = remember { FocusRequester() }

    // Requests focus once on first composition, which with showKeyboardOnFocus opens the keyboard
    // as the sheet appears.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .background(colorResource(R.color.color_FFFFFF))
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = buildAnnotatedString {
                append("价格  ")
                withStyle(style = SpanStyle(fontSize = 14.sp)) {
                    append(stringResource(R.string.publish_label_rmb_symbol))
                }
            },
            color = colorResource(R.color.color_000000),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
        )
        SpacerH(8.dp)
        // 输入框
        BasicTextField(
            value = price,
            onValueChange = { newText ->
                if (newText.isEmpty()) {
                    price = newText
                } else {
                    // An edit that fails the loose pattern is discarded, and the field keeps its
                    // last accepted text.
                    if (inputRegex.matches(newText)){
                        price = newText
                    }
                }
            },
            modifier = Modifier.focusRequester(focusRequester),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
                imeAction = ImeAction.Done,
                showKeyboardOnFocus = true
            ),
            keyboardActions = KeyboardActions(
                onDone = {
                    if (validRegex.matches(price)) {
                        onConfirm(price)
                    } else {
                        singleToast("价格不合法，请重新输入")
                    }
                }
            ),
            singleLine = true,
            maxLines = 1,
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .height(48.dp), // 保持固定高度
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .background(colorResource(R.color.color_ECECEC), RoundedCornerShape(8.dp))
                            .padding(horizontal = 12.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // The placeholder appears only while the field is empty and is drawn
                        // beneath the inner text field in the same Box.
                        if (price.isEmpty()) {
                            // 在输入框为空时显示占位符
                            Text(
                                text = "0.00",
                                color = colorResource(R.color.color_888888),
                                fontSize = 14.sp
                            )
                        }
                        innerTextField()
                    }

                    Box(
                        modifier = Modifier
                            .wrapContentSize() // 宽高自适应内容
                            .padding(start = 8.dp) // 设置距左边 8dp 的边距
                            .noRippleClick {
                                // Tapping the finish label runs the same check as the Done key.
                                if (validRegex.matches(price)) {
                                    onConfirm(price)
                                }else{
                                    singleToast("价格不合法，请重新输入")
                                }
                            },
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text("完成", color = colorResource(R.color.color_3E92F1), fontSize = 16.sp)

                    }
                }
            }
        )
    }
}
