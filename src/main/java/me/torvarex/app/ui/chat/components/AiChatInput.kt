/*
 * Renders a chat composer: a scrolling row of preset prompt chips and a bottom input bar with a
 * send/stop button. AiChatInput keeps the draft text in remembered state. The caller's answering
 * flag chooses both the button icon and whether a tap runs onCancel or sendAction. sendAction
 * passes non-blank text to onSend, calls freeFocus on the shared FocusRequester and then clears
 * the draft. FixedInputRow only hands the tapped FixedInput to its callback and never touches the
 * input's draft, so linking the two is left to the caller.
 */
package me.torvarex.app.ui.chat.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import me.torvarex.app.R
import me.torvarex.app.common.ext.SpacerH
import me.torvarex.app.common.ext.SpacerV
import me.torvarex.app.common.ext.noRippleClick
import me.torvarex.app.utils.rememberMutableStateOf

@Composable
fun FixedInputRow(
    onItemClick: (FixedInput) -> Unit
) {
    LazyRow(
        modifier = Modifier
            .fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Only TYPE_1, TYPE_2 and TYPE_4 are listed, in that order, so any other FixedInput value
        // never appears as a chip.
        items(listOf(FixedInput.TYPE_1, FixedInput.TYPE_2, FixedInput.TYPE_4)) { item ->
            FixedInputItem(item, onItemClick)
        }
    }
}

@Composable
private fun FixedInputItem(
    item: FixedInput,
    onItemClick: (FixedInput) -> Unit
) {
    // The same value is used for the corner radius and the horizontal padding, so the icon and
    // text start clear of the rounded corner.
    val cornerRadius = 10.dp
    Row(
        modifier = Modifier
            .background(Color.White, RoundedCornerShape(cornerRadius))
            .padding(horizontal = cornerRadius, vertical = 8.dp)
            .noRippleClick {
                // The tapped item is passed back as is; nothing in this row changes.
                onItemClick.invoke(item)
            },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(item.icon),
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        Text(
            text = item.content,
            color = Color.Black,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}

@Composable
fun AiChatInput(
    answering: Boolean,
    onSend: (String) -> Unit,
    onCancel: () -> Unit,
) {
    // The draft lives only inside this composable. Callers see it only through onSend, and
    // sendAction empties it after a successful send.
    val state = rememberMutableStateOf("")

    // The requester is remembered so one instance survives recomposition. The text field attaches
    // it and sendAction later calls freeFocus on that same instance.
    val focusRequest = remember {
        FocusRequester()
    }
    val commonPadding = 8.dp
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .imePadding()
            .navigationBarsPadding()
            .padding(bottom = commonPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        HorizontalDivider(
            thickness = 0.5.dp,
            color = Color(0xFFDFE5E4)
        )
        SpacerV(commonPadding)
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the field all the width left after the 14dp spacer and the 40dp
            // button. heightIn caps the field at 90dp however many lines are typed.
            BasicTextField(
                value = state.value,
                onValueChange = { state.value = it },
                modifier = Modifier
                    .weight(1f)
                    .heightIn(max = 90.dp)
                    .focusRequester(focusRequest),
                textStyle = LocalTextStyle.current.copy(
                    color = Color.Black,
                    fontSize = 14.sp
                ),
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Default, showKeyboardOnFocus = true,
                ),
                decorationBox = { innerTextField ->
                    // 输入框文本
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(Color.White, RoundedCornerShape(16.dp))
                            .padding(horizontal = 16.dp, vertical = 14.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        innerTextField.invoke()
                        // 占位文本
                        if (state.value.isEmpty()) {
                            Text(
                                text = "有什么问题尽管问我",
                                color = Color(0xFFCCCCCC),
                                fontSize = 14.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1
                            )
                        }
                    }
                }
            )
            SpacerH(14.dp)
            // 根据状态改变图标
            val icon = if (answering) {
                // 发送状态中
                painterResource(R.mipmap.ic_ai_chat_stop)
            } else {
                // isBlank is also true for an empty string, so any whitespace-only draft, such as
                // two spaces, still shows ic_ai_chat_send_normal.
                if (state.value.isEmpty() || state.value.isBlank()) {
                    painterResource(R.mipmap.ic_ai_chat_send_normal)
                } else {
                    painterResource(R.mipmap.ic_ai_chat_send)
                }
            }
            Image(
                painter = icon,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .noRippleClick {
                        // answering is read when the tap happens. While an answer is in progress,
                        // a tap cancels and leaves the draft untouched.
                        if (answering) {
                            // 当前状态是发送中, 执行取消逻辑
                            onCancel.invoke()
                        } else {
                            // 执行发送逻辑
                            sendAction(onSend, focusRequest, state)
                        }
                    },
            )
        }

        SpacerV(11.dp)
        // The disclaimer is always shown under the input, whatever the answering state or draft.
        Text(
            text = "内容由AI生成，仅供参考",
            color = Color(0xFFCCCCCC),
            fontSize = 14.sp,
        )
    }
}

private fun sendAction(
    onSend: (String) -> Unit,
    focusRequest: FocusRequester,
    state: MutableState<String>
) {
    // This uses the same blank test as the icon choice, so a tap on the normal icon does nothing.
    // For example, "   " is ignored, while "hi " is sent with its trailing space.
    if (state.value.isNotEmpty() && !state.value.isBlank()) {
        // onSend gets the draft before it is cleared below, so the callback sees the full text and
        // whitespace is not trimmed.
        onSend.invoke(state.value)
        focusRequest.freeFocus()
        // Clearing last brings back the placeholder and the normal send icon on the next
        // recomposition.
        state.value = ""
    }
}
