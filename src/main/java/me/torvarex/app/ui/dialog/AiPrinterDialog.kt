/*
 * Shows a centered popup where the user picks one size option and one style option, types a
 * prompt, and hands all three to the caller. AiPrinterDialog hosts the Compose content.
 * AiPrinterContent keeps the two option lists and the input text as Compose state. Both the
 * keyboard Done action and the send icon go through sendRequest, which reads the selected names at
 * the moment of sending. A successful send reports to onSend and then dismisses the popup, while
 * the close icon only dismisses.
 */
package me.torvarex.app.ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import androidx.compose.ui.platform.ComposeView
import me.torvarex.app.common.ext.inPopupWindow
import me.torvarex.app.ui.dialog.base.WrapContentPopup
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.ui.chat.components.AiGenerateTypeItem
import me.torvarex.app.utils.rememberMutableStateOf

/**
 * AI 生成对话框
 *
 */
@SuppressLint("ViewConstructor")
class AiPrinterDialog(
    context: Context,
    onSend: (Pair<String, String>, String) -> Unit,
) : WrapContentPopup(context) {
    /**
     * Builds the whole popup once, at construction: a ComposeView holding AiPrinterContent,
     * wrapped by inPopupWindow, then centered with keyboard adaptation switched on, because the
     * text field takes focus as soon as it appears.
     */
    init {
        setContentView(
            ComposeView(context).apply {
                    setContent {
                        // The first lambda runs only after sendRequest has found non-blank input;
                        // it forwards the size/style pair and the text. The second lambda, used by
                        // the close icon, closes the popup without reporting anything.
                        AiPrinterContent({ sizeAndStyle, content ->
                            onSend(sizeAndStyle, content)
                            // dismiss comes after onSend, so the caller already has the values
                            // when the popup closes.
                            dismiss()
                        }, { dismiss() })
                    }
                }.inPopupWindow(context)
        )

        popupGravity = Gravity.CENTER
        setKeyboardAdaptive(true)
    }
}

@Composable
private fun AiPrinterContent(
    onSend: (Pair<String, String>, String) -> Unit,
    onDismiss: () -> Unit
) {
    // Both lists are remembered SnapshotStateLists with their first entry selected. Replacing
    // elements in the chip click handlers therefore recomposes the rows, and sendRequest always
    // reads the latest choice.
    val styleList = rememberAiPrinterStyleList()
    val sizeList = rememberAiPrinterSizeList()
    var input by rememberMutableStateOf("")
    val requester = remember {
        FocusRequester()
    }
    // Keyed on Unit, so it runs once when the content enters composition, after the text field has
    // attached requester. With showKeyboardOnFocus set on the field, the keyboard opens as the
    // popup appears.
    LaunchedEffect(Unit) {
        requester.requestFocus()
    }
    val shape = RoundedCornerShape(16.dp)
    Box(modifier = Modifier.padding(bottom = 12.dp)){
        // Padding comes before background and border, so the white card and its gradient outline
        // are inset 16dp from both sides instead of filling the padded area.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth()
                .background(Color.White, shape)
                .border(
                    1.dp,
                    Brush.linearGradient(listOf(Color(0xFF4555FF), Color(0xFF02B5DD))),
                    shape
                )
        ) {
            SpacerV(20.dp)
            Row(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Image(painter = painterResource(R.mipmap.ic_fixedinput_5), contentDescription = null, modifier = Modifier.size(22.dp))
                    SpacerH(6.dp)
                    Text(
                        text = "AI海报",
                        color = Color.Black,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                Image(painter = painterResource(R.mipmap.ic_ai_write_close), contentDescription = null, modifier = Modifier
                    .size(24.dp)
                    .noRippleClick { onDismiss() })
            }
            Column(modifier = Modifier.padding(top = 20.dp, start = 12.dp)) {
                Text(text = "尺寸", color = Color(0xFF888888), fontSize = 12.sp)
                SpacerV(14.dp)
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp),
                    contentPadding = PaddingValues(end = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    itemsIndexed(sizeList) { index, bean ->
                        AiGenerateTypeItem(bean) {
                            // Rewrites every entry so that only the tapped one has isSelect true,
                            // which keeps the row single-select. For example, tapping index 2
                            // turns the flags into false, false, true, false, and each write to
                            // the state list triggers a recomposition of the chips.
                            sizeList.forEachIndexed { i, item -> sizeList[i] = item.copy(isSelect = i == index) }
                        }
                    }
                }
                SpacerV(24.dp)
                Text(text = "风格", color = Color(0xFF888888), fontSize = 12.sp)
                SpacerV(10.dp)
                LazyRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(34.dp),
                    contentPadding = PaddingValues(end = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    itemsIndexed(styleList) { index, bean ->
                        AiGenerateTypeItem(bean) {
                            // Same single-select rewrite as the size row, so styleList always has
                            // exactly one selected entry for sendRequest to find.
                            styleList.forEachIndexed { i, item -> styleList[i] = item.copy(isSelect = i == index) }
                        }
                    }
                }
                SpacerV(24.dp)
            }
            // dropShadow is applied before background, so the soft shadow, shifted 2dp upward,
            // sits behind the white input bar.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .dropShadow(
                        shape, Shadow(
                            radius = 12.dp,
                            color = Color.Black.copy(alpha = 0.06f),
                            offset = DpOffset(0.dp, (-2).dp)
                        )
                    )
                    .background(Color.White, shape)
                , verticalAlignment = Alignment.CenterVertically
            ) {
                // The Done key and the send icon both call sendRequest with the same arguments, so
                // both paths share its blank-input guard. focusRequester ties this field to the
                // focus request made on first composition.
                BasicTextField(
                    value = input,
                    onValueChange = { input = it },
                    decorationBox = {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(horizontal = 16.dp, vertical = 14.dp),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // it() draws the editable text, and the placeholder below is laid over
                            // it in the same Box, both aligned to the start.
                            it()
                            // The placeholder hides as soon as input holds any character, even if
                            // it is only spaces. Such input still cannot be sent, because
                            // sendRequest needs non-blank text.
                            if (input.isEmpty()) {
                                Text(
                                    text = "有什么问题尽管问我",
                                    fontSize = 14.sp,
                                    color = Color(0xFFCCCCCC),
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                    },
                    textStyle = LocalTextStyle.current.copy(Color.Black, fontSize = 14.sp),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .focusRequester(requester),
                    keyboardOptions = KeyboardOptions(
                        showKeyboardOnFocus = true,
                        imeAction = ImeAction.Done
                    ),
                    keyboardActions = KeyboardActions(onDone = {
                        sendRequest(sizeList, styleList, onSend, input)
                    })
                )
                SpacerH(14.dp)
                // The active icon uses the same isNotBlank test as sendRequest, so it looks
                // enabled exactly when a tap would send. A tap on the grey icon is still handled
                // but does nothing.
                Image(painter = painterResource(if (input.isNotBlank()) R.mipmap.ic_ai_chat_send else R.mipmap.ic_ai_chat_send_normal), contentDescription = null, modifier = Modifier.size(40.dp).noRippleClick {
                    sendRequest(sizeList, styleList, onSend, input)
                })
                SpacerH(4.dp)
            }
        }
    }
}

/**
 * Reads the selection at call time. It takes the names of the first selected size and style, or an
 * empty string if a list has none, and sends them as Pair(size, style) with the untrimmed input.
 * With the default selections and input "cat", onSend receives Pair("9:16抖音", "极简") and "cat".
 */
private fun sendRequest(
    sizeList: SnapshotStateList<AiGenerateTypeBean>,
    styleList: SnapshotStateList<AiGenerateTypeBean>,
    onSend: (Pair<String, String>, String) -> Unit,
    input: String
) {
    // Blank or whitespace-only input returns without calling onSend, so the popup stays open.
    if (input.isNotBlank()) {
        val sizeName = sizeList.firstOrNull { it.isSelect }?.name ?: ""
        val styleName = styleList.firstOrNull { it.isSelect }?.name ?: ""
        onSend(Pair(sizeName, styleName), input)
    }
}

/**
 * remember has no keys, so the list is built once each time AiPrinterContent enters composition
 * and keeps the user's choices across recompositions. Index 0, the first of the four entries,
 * starts selected.
 */
@Composable
private fun rememberAiPrinterSizeList(): SnapshotStateList<AiGenerateTypeBean> {
    return remember {
        listOf(
            "9:16抖音",
            "3:4小红书",
            "1:1正方形",
            "4:3传统"
        ).mapIndexed { index, s ->
            AiGenerateTypeBean(s, index == 0)
        }.toMutableStateList()
    }
}

/**
 * Six style entries, built the same way, with the first one selected at the start.
 */
@Composable
private fun rememberAiPrinterStyleList(): SnapshotStateList<AiGenerateTypeBean> {
    return remember {
        listOf(
            "极简",
            "复古",
            "蒸汽",
            "水墨",
            "扁平",
            "工笔画"
        ).mapIndexed { index, s -> AiGenerateTypeBean(s, index == 0) }.toMutableStateList()
    }
}
